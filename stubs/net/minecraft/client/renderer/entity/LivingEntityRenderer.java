// Stand-in for Minecraft: a renderer that draws its layers in list order.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.mixin.LivingRenderer2Mixin;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>>
        implements RenderLayerParent<T, M>, LivingRenderer2Mixin<T, M> {
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();
    protected final M model;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        this.model = model;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    @Override
    public List<RenderLayer<T, M>> layers() {
        return layers;
    }

    public void render(T entity, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        for (RenderLayer<T, M> layer : layers) {
            // Only the layers are drawn, with zero limb swing, swing amount, age and pitch;
            // Minecraft also draws the model and computes these values.
            layer.render(pose, buffer, light, entity, 0.0F, 0.0F, partialTick, 0.0F, yaw, 0.0F);
        }
    }
}
