// Stand-in for Curios: its API, answering from what the host registered.
package top.theillusivec4.curios.api;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability.CurioInventoryWrapper;

public final class CuriosApi {
    private static final Map<Item, ICurio> CURIOS = new HashMap<>();
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    public static void registerCurio(Item item, ICurio curio) {
        CURIOS.put(item, curio);
    }

    public static Optional<ICurio> getCurio(ItemStack stack) {
        return Optional.ofNullable(CURIOS.get(stack.getItem()));
    }

    /**
     * Every living entity gets its curios inventory on first use.
     */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        return Optional.of(INVENTORIES.computeIfAbsent(entity, CurioInventoryWrapper::new));
    }

    /**
     * A stack fits a slot when its item is in the tag curios:slot id.
     */
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        return !stack.isEmpty() && stack.getItem().tags.contains("curios:" + slotContext.identifier());
    }
}
