// Stand-in for Minecraft: the model an entity renderer draws.
package net.minecraft.client.model;

import net.minecraft.world.entity.LivingEntity;

public abstract class EntityModel<T extends LivingEntity> {
    public boolean young;
    public boolean riding;
    public float attackTime;
}
