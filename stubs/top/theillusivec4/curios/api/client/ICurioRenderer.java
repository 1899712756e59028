// Stand-in for Curios: draws a worn curio.
package top.theillusivec4.curios.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

public interface ICurioRenderer {
    /**
     * Curios makes this method generic in T and M; here wildcards stand.
     */
    void render(ItemStack stack, SlotContext slotContext, PoseStack pose, RenderLayerParent<?, ?> parent,
                MultiBufferSource buffer, int light, float limbSwing, float limbSwingAmount,
                float partialTick, float age, float yaw, float pitch);
}
