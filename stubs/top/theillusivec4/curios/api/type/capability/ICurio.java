// Stand-in for Curios: the curio behaviour of an item.
package top.theillusivec4.curios.api.type.capability;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurio {
    boolean canEquip(SlotContext slotContext);
}
