// Stand-in for Curios: the stacks, cosmetic stacks and render flags of one slot id.
package top.theillusivec4.curios.api.type.inventory;

import net.minecraft.core.NonNullList;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    IDynamicStackHandler getCosmeticStacks();

    NonNullList<Boolean> getRenders();
}
