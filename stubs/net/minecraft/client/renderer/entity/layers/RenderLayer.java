// Stand-in for Minecraft: one layer of what an entity renderer draws.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike Minecraft's RenderLayer, this stub lacks its texture and coloured-model render helpers.
 */
public abstract class RenderLayer<T extends LivingEntity, M extends EntityModel<T>> {
    private final RenderLayerParent<T, M> renderer;

    public RenderLayer(RenderLayerParent<T, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    public abstract void render(PoseStack pose, MultiBufferSource buffer, int light, T entity,
                                float limbSwing, float limbSwingAmount, float partialTick,
                                float age, float yaw, float pitch);
}
