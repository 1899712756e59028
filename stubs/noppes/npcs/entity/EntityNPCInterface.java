// Stand-in for Custom NPCs: the NPC entity.
package noppes.npcs.entity;

import net.minecraft.world.entity.LivingEntity;

public class EntityNPCInterface extends LivingEntity {
    public boolean updateClient;
}
