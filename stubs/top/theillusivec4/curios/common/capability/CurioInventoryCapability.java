// Stand-in for Curios: the curios inventory of a living entity, saved and read back.
package top.theillusivec4.curios.common.capability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public class CurioInventoryCapability {

    public static class CurioInventoryWrapper implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();
        private final LivingEntity wearer;

        public CurioInventoryWrapper(LivingEntity wearer) {
            this.wearer = wearer;
        }

        public LivingEntity getWearer() {
            return wearer;
        }

        @Override
        public Map<String, ICurioStacksHandler> getCurios() {
            return curios;
        }

        /**
         * Saves only the main stacks of each slot id; the Curios handler also saves cosmetic
         * stacks and render flags.
         */
        public Tag writeTag() {
            Tag tag = new Tag();
            curios.forEach((id, handler) -> {
                List<ItemStack> saved = new ArrayList<>();
                for (int i = 0; i < handler.getStacks().getSlots(); i++) {
                    saved.add(handler.getStacks().getStackInSlot(i));
                }
                tag.stacks.put(id, saved);
            });
            return tag;
        }

        /**
         * Puts each saved stack back into its slot; one whose slot is gone, out of range or
         * refuses it is lost.
         */
        public void readTag(Tag tag) {
            // Cosmetic stacks and render flags are not read back here either.
            tag.stacks.forEach((id, saved) -> {
                IDynamicStackHandler stacks = curios.containsKey(id) ? curios.get(id).getStacks() : null;
                for (int i = 0; i < saved.size(); i++) {
                    if (stacks != null && i < stacks.getSlots() && stacks.isItemValid(i, saved.get(i))) {
                        stacks.setStackInSlot(i, saved.get(i));
                    } else if (!saved.get(i).isEmpty()) {
                        loseInvalidStack(saved.get(i));
                    }
                }
            });
        }

        public void loseInvalidStack(ItemStack stack) {
            wearer.spawnAtLocation(stack, 0.0F);
        }
    }
}
