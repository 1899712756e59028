/*
 * Adds a SafeNPCCuriosLayer to every RenderNPCInterface once its constructor returns, and keeps
 * those layers at the front of the renderer's layer list. The constructor hook creates the layer,
 * records it in a per-renderer list and registers it. Before each NPC render, the recorded list
 * decides the order: its i-th layer is moved to index i, so layers added by other code end up
 * after it.
 */
package top.pelmevel.cnpccurios.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

import noppes.npcs.client.renderer.RenderNPCInterface;
import noppes.npcs.entity.EntityNPCInterface;
import noppes.npcs.mixin.LivingRenderer2Mixin;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import top.pelmevel.cnpccurios.client.SafeNPCCuriosLayer;

/**
 * 用 mixin 在 {@code RenderNPCInterface} 构造完成时挂一个 {@link SafeNPCCuriosLayer}。
 */
@Mixin(value = RenderNPCInterface.class, remap = false)
public abstract class MixinRenderNPCInterface<T extends LivingEntity, M extends EntityModel<T>>
        extends LivingEntityRenderer<T, M> {

    /**
     * Holds only the layers this mixin created, in creation order. The constructor hook fills it
     * once per renderer instance, and the render hook reads it.
     */
    @Unique
    private final List<RenderLayer<T, M>> cnpccurios$ownedLayers = new ArrayList<>();

    /**
     * Mixin constructors are never run; this one only exists so the class can extend
     * LivingEntityRenderer.
     */
    private MixinRenderNPCInterface(EntityRendererProvider.Context ctx, M model, float shadow) {
        super(ctx, model, shadow);
    }

    @Inject(
            method = "<init>(Lnet/minecraft/client/renderer/entity/EntityRendererProvider$Context;Lnet/minecraft/client/model/EntityModel;F)V",
            at = @At("RETURN")
    )
    private void cnpccurios$onConstructed(EntityRendererProvider.Context ctx, M model, float shadowSize, CallbackInfo ci) {
        // The renderer itself is passed in as the layer's parent.
        RenderLayer<T, M> layer = new SafeNPCCuriosLayer<>(this);
        cnpccurios$ownedLayers.add(layer);
        this.addLayer(layer);
    }

    // 每帧渲染前，把我们自己的 layer 按添加顺序放回列表开头（第 i 个放到下标 i）。
    @Inject(method = "render(Lnoppes/npcs/entity/EntityNPCInterface;FFLcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;I)V", at = @At("HEAD"))
    private void cnpccurios$restoreLayers(EntityNPCInterface npc, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light, CallbackInfo ci) {
        List<RenderLayer<T, M>> layers = ((LivingRenderer2Mixin) this).layers();
        for (int i = 0; i < cnpccurios$ownedLayers.size(); i++) {
            RenderLayer<T, M> layer = cnpccurios$ownedLayers.get(i);
            // If another layer was inserted at 0 and ours now sits at 1, then idx is 1 and i is 0,
            // so ours moves back to 0. If it was taken out, idx is -1 and it is inserted again.
            // Slots 0 to i-1 are already filled, so add(i) stays in range.
            int idx = layers.indexOf(layer);
            if (idx != i) {
                layers.remove(layer);
                layers.add(i, layer);
            }
        }
    }
}
