// Stand-in for Custom NPCs: the renderer of its NPCs.
package noppes.npcs.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;

import noppes.npcs.entity.EntityNPCInterface;

public class RenderNPCInterface<T extends EntityNPCInterface, M extends EntityModel<T>>
        extends LivingEntityRenderer<T, M> {

    public RenderNPCInterface(EntityRendererProvider.Context context, M model, float shadowSize) {
        super(context, model, shadowSize);
    }

    @Override
    public void render(T npc, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        // This stub adds nothing to the parent's layer drawing, unlike the Custom NPCs renderer.
        super.render(npc, yaw, partialTick, pose, buffer, light);
    }
}
