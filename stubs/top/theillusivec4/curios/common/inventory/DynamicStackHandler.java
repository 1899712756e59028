// Stand-in for Curios: the stacks of one slot id, each checked with CuriosApi.isStackValid.
package top.theillusivec4.curios.common.inventory;

import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class DynamicStackHandler implements IDynamicStackHandler {
    private final String identifier;
    private final ItemStack[] stacks;

    public DynamicStackHandler(String identifier, int size) {
        this.identifier = identifier;
        this.stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() {
        return stacks.length;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return stacks[slot];
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        // Stores with no change notice, unlike Forge's ItemStackHandler, which calls
        // onContentsChanged.
        stacks[slot] = stack;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        return CuriosApi.isStackValid(new SlotContext(identifier, null, slot, false, true), stack);
    }
}
