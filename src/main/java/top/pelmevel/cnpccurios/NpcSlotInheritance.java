/*
 * Decides which entity types count as NPCs of the customnpcs namespace, builds a slot map that
 * lays an entity's own Curios slots over the player's, and keeps each item to one copy in an NPC's
 * Curios inventory. isNpcType caches its verdict per type in a concurrent map, which clearCache
 * empties and cachedNpcTypeCount counts. mayPlaceInNpcSlot and isDuplicateEquip both end in the
 * same scan of every worn stack, isAlreadyEquipped. removeDuplicateCurios applies the one-copy
 * rule after the fact by clearing later copies.
 */
package top.pelmevel.cnpccurios;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.entity.EntityNPCInterface;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.ISlotType;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.data.CuriosEntityManager;

public final class NpcSlotInheritance {
    /**
     * Holds false verdicts as well as true ones, so a type that is not an NPC is also resolved
     * only once.
     */
    private static final Map<EntityType<?>, Boolean> NPC_TYPE_CACHE = new ConcurrentHashMap<>();

    private NpcSlotInheritance() {
    }

    public static boolean isNpcType(EntityType<?> type) {
        if (type == null) {
            return false;
        }
        Boolean cached = NPC_TYPE_CACHE.get(type);
        if (cached != null) {
            return cached;
        }
        boolean result = false;
        // Any throwable raised while resolving the id is swallowed, and the type is then treated,
        // and cached, as not an NPC.
        try {
            String id = EntityType.getKey(type).toString();
            if (id.startsWith("customnpcs:") || id.startsWith("customnpcs.")) {
                // Both separators are accepted; an id in the namespace that contains "chairmount"
                // or "projectile" still yields false.
                result = !id.contains("chairmount") && !id.contains("projectile");
            }
        } catch (Throwable ignored) {
            result = false;
        }
        // Stored unconditionally; two threads that race here compute the same value for the same
        // type, so the second put changes nothing.
        NPC_TYPE_CACHE.put(type, result);
        return result;
    }

    // Adds the player's slots to the given ones; returns null when nothing would change.
    public static Map<String, ISlotType> merge(CuriosEntityManager manager,
                                               Map<String, ISlotType> original) {
        if (manager == null) {
            return null;
        }
        Map<String, ISlotType> playerSlots = manager.getEntitySlots(EntityType.PLAYER);
        if (playerSlots == null || playerSlots.isEmpty()) {
            return null;
        }
        // Player slots go in first and the original second, so for an identifier present in both,
        // the entity's own slot type wins.
        Map<String, ISlotType> result = new HashMap<>();
        result.putAll(playerSlots);
        if (original != null) {
            result.putAll(original);
        }
        // The result always holds every key of the original, so equal size plus containment means
        // the player added no new identifier. For example, original {ring, necklace} with player
        // {ring} gives size 2 and returns null. With a null original, the copy of the player's
        // slots is returned.
        if (original != null
                && result.size() == original.size()
                && original.keySet().containsAll(result.keySet())) {
            return null;
        }
        return result;
    }

    /**
     * After this, the next isNpcType call for each type recomputes its result, and
     * cachedNpcTypeCount returns 0 until then.
     */
    public static void clearCache() {
        NPC_TYPE_CACHE.clear();
    }

    public static boolean isNpc(Object entity) {
        return entity instanceof EntityNPCInterface;
    }

    /**
     * An empty stack is always allowed, and a missing NPC or slot id always rejects. The checks
     * then run in order: Curios' own slot validity, the item's curio canEquip (items without a
     * curio pass), and finally the duplicate scan.
     */
    public static boolean mayPlaceInNpcSlot(LivingEntity npc,
                                            String slotId,
                                            int slotIndex,
                                            ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return true;
        }
        if (npc == null || slotId == null) {
            return false;
        }
        // Context arguments are identifier, wearer, index, cosmetic false and visible true, so the
        // checks see a normal, shown slot.
        SlotContext ctx = new SlotContext(slotId, npc, slotIndex, false, true);
        if (!CuriosApi.isStackValid(ctx, stack)) {
            return false;
        }
        Boolean canEquip = CuriosApi.getCurio(stack)
                .map(curio -> curio.canEquip(ctx))
                .orElse(Boolean.TRUE);
        if (!canEquip) {
            return false;
        }
        // The target slot itself is excluded from the scan, so placing an item back into the slot
        // that already holds it is not treated as a duplicate.
        return !isAlreadyEquipped(npc, slotId, slotIndex, stack);
    }

    /**
     * Runs only the duplicate scan, without the validity checks; for empty or missing input it
     * reports false, meaning no duplicate, whereas mayPlaceInNpcSlot allows an empty stack and
     * rejects a missing NPC or slot.
     */
    public static boolean isDuplicateEquip(LivingEntity npc,
                                           String targetSlotId,
                                           int targetIndex,
                                           ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        if (npc == null || targetSlotId == null) {
            return false;
        }
        return isAlreadyEquipped(npc, targetSlotId, targetIndex, stack);
    }

    // True if the same item is already worn in any slot other than the target one.
    private static boolean isAlreadyEquipped(LivingEntity npc,
                                             String targetSlotId,
                                             int targetIndex,
                                             ItemStack stack) {
        // With no Curios inventory on the entity, nothing can be worn, so there is no duplicate.
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(npc).orElse(null);
        if (handler == null) {
            return false;
        }
        Map<String, ICurioStacksHandler> curios = handler.getCurios();
        if (curios == null) {
            return false;
        }
        for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
            String slotId = entry.getKey();
            ICurioStacksHandler stacksHandler = entry.getValue();
            if (stacksHandler == null) {
                continue;
            }
            IDynamicStackHandler stacks = stacksHandler.getStacks();
            if (stacks == null) {
                continue;
            }
            for (int i = 0; i < stacks.getSlots(); i++) {
                // Only the exact pair of slot id and index is skipped; the same index under
                // another slot type is still checked.
                if (i == targetIndex && slotId.equals(targetSlotId)) {
                    continue;
                }
                ItemStack existing = stacks.getStackInSlot(i);
                if (existing == null || existing.isEmpty()) {
                    continue;
                }
                // Compares Item identity only, so count and NBT are ignored; two differently
                // enchanted copies of one item still match.
                if (existing.getItem() == stack.getItem()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps the first copy of each item in the map's iteration order and empties every later one,
     * so which copy survives depends on that order.
     */
    public static void removeDuplicateCurios(LivingEntity npc) {
        if (npc == null) {
            return;
        }
        ICuriosItemHandler handler = CuriosApi.getCuriosInventory(npc).orElse(null);
        if (handler == null) {
            return;
        }
        Map<String, ICurioStacksHandler> curios = handler.getCurios();
        if (curios == null || curios.isEmpty()) {
            return;
        }
        // Created only once a non-empty stack is found, so an inventory with every slot empty
        // allocates nothing.
        Set<Item> seen = null;
        boolean changed = false;
        for (Map.Entry<String, ICurioStacksHandler> entry : curios.entrySet()) {
            ICurioStacksHandler stacksHandler = entry.getValue();
            if (stacksHandler == null) {
                continue;
            }
            IDynamicStackHandler stacks = stacksHandler.getStacks();
            if (stacks == null) {
                continue;
            }
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (stack == null || stack.isEmpty()) {
                    continue;
                }
                if (seen == null) {
                    seen = new HashSet<>();
                }
                // Set.add returns false when the item was already recorded, which marks this stack
                // as a later copy.
                if (!seen.add(stack.getItem())) {
                    stacks.setStackInSlot(i, ItemStack.EMPTY);
                    changed = true;
                }
            }
        }
        // The NPC's updateClient flag is set only when at least one stack was cleared.
        if (changed && npc instanceof EntityNPCInterface cnpc) {
            cnpc.updateClient = true;
        }
    }

    /**
     * Counts only the types cached as NPCs; entries cached as false are skipped.
     */
    public static int cachedNpcTypeCount() {
        int n = 0;
        for (Map.Entry<EntityType<?>, Boolean> e : NPC_TYPE_CACHE.entrySet()) {
            if (Boolean.TRUE.equals(e.getValue())) {
                n++;
            }
        }
        return n;
    }
}
