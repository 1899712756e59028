/*
 * Wraps another render layer so that its drawing runs inside RenderIsolation.run rather than being
 * called directly. Every render argument is forwarded unchanged except the pose stack, which is
 * replaced by the one the callback supplies.
 */
package top.pelmevel.cnpccurios.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public final class GuardedNPCLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /**
     * The wrapped layer is never drawn directly, only from inside the RenderIsolation callback,
     * and its class name is what this layer hands to that call.
     */
    private final RenderLayer<T, M> delegate;

    /**
     * The parent goes to the superclass so getParentModel() can be forwarded later, and the
     * delegate shares the same T and M type parameters as that parent.
     */
    public GuardedNPCLayer(RenderLayerParent<T, M> parent, RenderLayer<T, M> delegate) {
        super(parent);
        this.delegate = delegate;
    }

    @Override
    public void render(PoseStack pose,

                        MultiBufferSource buffer,

                        int light,

                        T npc,

                        float limbSwing,

                        float limbSwingAmount,

                        float partialTick,

                        float age,

                        float yaw,

                        float pitch) {
        // The delegate's class name and this layer's getParentModel() value go to RenderIsolation.run.
        // The delegate must draw with the stack handed to the callback, not with pose.
        RenderIsolation.run(npc, delegate.getClass().getName(), this.getParentModel(), pose, isolated -> {
            // Apart from the pose stack, every argument reaches the delegate exactly as this layer
            // received it.
            delegate.render(isolated,

                    buffer,

                    light,

                    npc,

                    limbSwing,

                    limbSwingAmount,

                    partialTick,

                    age,

                    yaw,

                    pitch);
        });
    }
}
