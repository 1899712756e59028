// Stand-in for Minecraft: an item with a name and the item tags it is in.
package net.minecraft.world.item;

import java.util.Set;

public class Item {
    public final Set<String> tags;
    private final String name;

    public Item(String name, String... tags) {
        this.name = name;
        this.tags = Set.of(tags);
    }

    @Override
    public String toString() {
        return name;
    }
}
