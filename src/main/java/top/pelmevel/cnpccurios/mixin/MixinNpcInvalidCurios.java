/*
 * Mixes into the Curios inventory wrapper so that stacks it would discard as invalid for an NPC
 * wearer are held and re-placed rather than handled by the original code. A read is bracketed by
 * two readTag hooks: the HEAD hook clears this wrapper's entry, loseInvalidStack calls in between
 * add to it, and the RETURN hook drains it. All three hooks share the static PENDING map, keyed by
 * wrapper instance.
 */
package top.pelmevel.cnpccurios.mixin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import noppes.npcs.entity.EntityNPCInterface;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;
import top.theillusivec4.curios.common.capability.CurioInventoryCapability;

/**
 * For NPC wearers, cancels CurioInventoryWrapper#loseInvalidStack and stashes the stack instead.
 * After readTag the stashed stacks are restored to a free valid curios slot, or dropped if none fits.
 */
@Pseudo
@Mixin(value = CurioInventoryCapability.CurioInventoryWrapper.class, remap = false)
public abstract class MixinNpcInvalidCurios {

    /**
     * Weak keys let a collected wrapper take its stashed list with it, and the synchronized
     * wrapper guards access to the map itself.
     */
    @Unique
    private static final Map<Object, List<ItemStack>> PENDING =

            Collections.synchronizedMap(new WeakHashMap<>());

    @Shadow

    public abstract LivingEntity getWearer();

    @Shadow

    public abstract Map<String, ICurioStacksHandler> getCurios();

    @Inject(method = "readTag", at = @At("HEAD"), remap = false)

    private void cnpccurios$beginRead(Tag nbt, CallbackInfo ci) {
        // Clearing at the start of a read discards anything stashed earlier, so the RETURN hook
        // only handles stacks lost during this read.
        if (getWearer() instanceof EntityNPCInterface) {
            PENDING.remove(this);
        }
    }

    @Inject(method = "loseInvalidStack",

            at = @At("HEAD"),

            cancellable = true,

            remap = false)

    private void cnpccurios$stashInvalid(ItemStack stack, CallbackInfo ci) {
        // Empty stacks and non-NPC wearers fall through to the original loseInvalidStack.
        if (stack.isEmpty() || !(getWearer() instanceof EntityNPCInterface)) {
            return;
        }

        PENDING.computeIfAbsent(this,

                        k -> new ArrayList<>())

                .add(stack);

        // After cancelling, the stack's only path back is through PENDING being drained in
        // restoreInvalid.
        ci.cancel();
    }

    @Inject(method = "readTag", at = @At("RETURN"), remap = false)

    private void cnpccurios$restoreInvalid(Tag nbt, CallbackInfo ci) {
        // Using remove rather than get means each stash is drained exactly once, even when the
        // method returns early below.
        List<ItemStack> pending = PENDING.remove(this);

        if (pending == null ||

                pending.isEmpty() ||

                !(getWearer() instanceof EntityNPCInterface)) {
            return;
        }

        for (ItemStack stack : pending) {
            if (!cnpccurios$place(stack)) {
                // If no empty valid slot exists, the stack is dropped at the NPC instead.
                getWearer().spawnAtLocation(stack, 1.0F);
            }
        }
    }

    /**
     * Handlers are scanned in the map's iteration order and slots from index 0, and the first slot
     * that is empty and accepts the stack wins. For example, if slot 0 holds an item and slot 1 is
     * empty and valid, the stack goes to slot 1. The whole stack goes into one slot, never split
     * by count.
     */
    @Unique
    private boolean cnpccurios$place(ItemStack stack) {
        for (ICurioStacksHandler handler : getCurios().values()) {
            IDynamicStackHandler stacks = handler.getStacks();

            for (int i = 0; i < stacks.getSlots(); i++) {
                if (stacks.getStackInSlot(i).isEmpty() && stacks.isItemValid(i, stack)) {
                    stacks.setStackInSlot(i, stack);

                    return true;
                }
            }
        }

        return false;
    }
}
