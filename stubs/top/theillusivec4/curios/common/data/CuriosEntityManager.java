// Stand-in for Curios: the slot types of each entity type.
package top.theillusivec4.curios.common.data;

import java.util.Map;

import net.minecraft.world.entity.EntityType;

import top.theillusivec4.curios.api.type.ISlotType;

public class CuriosEntityManager {
    private final Map<EntityType<?>, Map<String, ISlotType>> entitySlots;

    /**
     * Slots come from this map, not from Curios' data-pack loading.
     */
    public CuriosEntityManager(Map<EntityType<?>, Map<String, ISlotType>> entitySlots) {
        this.entitySlots = entitySlots;
    }

    public Map<String, ISlotType> getEntitySlots(EntityType<?> type) {
        return entitySlots.getOrDefault(type, Map.of());
    }
}
