// Stand-in for Minecraft: what entity renderers are built with.
package net.minecraft.client.renderer.entity;

public interface EntityRendererProvider {
    final class Context {
    }
}
