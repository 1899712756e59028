// Stand-in for Minecraft: a living entity; the stacks it drops are kept in dropped.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public class LivingEntity {
    public final List<ItemStack> dropped = new ArrayList<>();
    private final UUID uuid = UUID.randomUUID();

    public UUID getUUID() {
        return uuid;
    }

    public void spawnAtLocation(ItemStack stack, float yOffset) {
        dropped.add(stack);
    }
}
