/*
 * Draws every Curios stack of an NPC, with each slot rendered inside its own RenderIsolation.run
 * so that one failing renderer skips only that slot. An outer run covers the inventory lookup and
 * the walk over slot types. Each inner run receives a pose copied from the outer copy, so the
 * slots also cannot disturb one another's matrices or model state.
 */
package top.pelmevel.cnpccurios.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.client.CuriosRendererRegistry;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class SafeNPCCuriosLayer<T extends LivingEntity, M extends EntityModel<T>>
        extends RenderLayer<T, M> {
    /**
     * Kept so it can be passed on to each Curios renderer.
     */
    private final RenderLayerParent<T, M> parent;

    public SafeNPCCuriosLayer(RenderLayerParent<T, M> parent) {
        super(parent);
        this.parent = parent;
    }

    @Override
    public void render(PoseStack pose, MultiBufferSource buffer, int light, T npc,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float age, float yaw, float pitch) {
        // Failures in the lookup or the walk itself are caught here and logged under the source
        // "Curios inventory".
        RenderIsolation.run(npc, "Curios inventory", getParentModel(), pose,
                isolated -> CuriosApi.getCuriosInventory(npc).ifPresent(handler -> {
            for (Map.Entry<String, ICurioStacksHandler> entry : handler.getCurios().entrySet()) {
                ICurioStacksHandler stacks = entry.getValue();
                // A slot type with no handler or no stack list is skipped rather than aborting the
                // other types.
                if (stacks == null || stacks.getStacks() == null) {
                    continue;
                }
                for (int i = 0; i < stacks.getStacks().getSlots(); i++) {
                    final int index = i;
                    // The log label joins the slot id and index, for example "ring[0]", so a
                    // logged failure names the exact slot.
                    RenderIsolation.run(npc, entry.getKey() + "[" + i + "]", getParentModel(), isolated,
                            slotPose -> {
                        NonNullList<Boolean> renders = stacks.getRenders();
                        // An index beyond the render flags counts as hidden.
                        boolean visible = index < renders.size()
                                && Boolean.TRUE.equals(renders.get(index));
                        // A cosmetic stack takes precedence; the worn stack shows only when visible.
                        IDynamicStackHandler cosmetics = stacks.getCosmeticStacks();
                        // The cosmetic list may be shorter than the worn list; an index past its
                        // end reads as empty.
                        ItemStack stack = index < cosmetics.getSlots()
                                ? cosmetics.getStackInSlot(index) : ItemStack.EMPTY;
                        boolean cosmetic = !stack.isEmpty();
                        // For example, with the render flag false and no cosmetic, stack stays
                        // empty and nothing is drawn; a cosmetic is drawn regardless of the flag.
                        if (!cosmetic && visible) {
                            stack = stacks.getStacks().getStackInSlot(index);
                        }
                        if (stack.isEmpty()) {
                            return;
                        }
                        // An effectively final copy is needed because stack is reassigned above
                        // and is captured by the lambda below.
                        ItemStack worn = stack;
                        SlotContext context = new SlotContext(
                                entry.getKey(), npc, index, cosmetic, visible);
                        // Items with no registered renderer draw nothing.
                        CuriosRendererRegistry.getRenderer(worn.getItem()).ifPresent(renderer ->
                                renderer.render(worn, context, slotPose, parent, buffer,
                                        light, limbSwing, limbSwingAmount, partialTick,
                                        age, yaw, pitch));
                    });
                }
            }
        }));
    }
}
