// Stand-in for Minecraft (Blaze3D): a pose stack, of which only the top pose is used here.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class PoseStack {
    private final Pose last = new Pose(new Matrix4f(), new Matrix3f());

    public Pose last() {
        return last;
    }

    public record Pose(Matrix4f pose, Matrix3f normal) {
    }
}
