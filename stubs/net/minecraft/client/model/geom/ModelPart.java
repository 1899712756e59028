// Stand-in for Minecraft: a model part with its pose, scale, visibility and children.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.stream.Stream;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    public boolean visible = true;
    public boolean skipDraw;
    private final List<ModelPart> children;

    public ModelPart(ModelPart... children) {
        this.children = List.of(children);
    }

    public Stream<ModelPart> getAllParts() {
        return Stream.concat(Stream.of(this), children.stream().flatMap(ModelPart::getAllParts));
    }

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }

    public void loadPose(PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }
}
