// Stand-in for Minecraft: an entity type, known by its registry id.
package net.minecraft.world.entity;

public final class EntityType<T extends LivingEntity> {
    public static final EntityType<LivingEntity> PLAYER = new EntityType<>("minecraft:player");

    private final String id;

    public EntityType(String id) {
        this.id = id;
    }

    public static String getKey(EntityType<?> type) {
        return type.id;
    }
}
