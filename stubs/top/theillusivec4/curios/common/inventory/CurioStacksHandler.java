// Stand-in for Curios: the stacks, cosmetic stacks and render flags of one slot id.
package top.theillusivec4.curios.common.inventory;

import net.minecraft.core.NonNullList;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public record CurioStacksHandler(IDynamicStackHandler getStacks, IDynamicStackHandler getCosmeticStacks,
                                 NonNullList<Boolean> getRenders) implements ICurioStacksHandler {
    /**
     * Size slots, each drawn, with as many cosmetic slots.
     */
    public CurioStacksHandler(String identifier, int size) {
        this(new DynamicStackHandler(identifier, size), new DynamicStackHandler(identifier, size),
                NonNullList.withSize(size, true));
    }
}
