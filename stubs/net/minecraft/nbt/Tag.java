// Stand-in for Minecraft: saved data, here the stacks saved under each curios slot id.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

public class Tag {
    public final Map<String, List<ItemStack>> stacks = new LinkedHashMap<>();
}
