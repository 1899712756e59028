// Stand-in for Custom NPCs: its accessor of a living renderer's live layer list.
package noppes.npcs.mixin;

import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;

public interface LivingRenderer2Mixin<T extends LivingEntity, M extends EntityModel<T>> {
    List<RenderLayer<T, M>> layers();
}
