// Stand-in for Minecraft 1.21.1: a sink for vertices; the pose variants transform before adding.
package com.mojang.blaze3d.vertex;

public interface VertexConsumer {
    VertexConsumer addVertex(float x, float y, float z);
    VertexConsumer setColor(float red, float green, float blue, float alpha);
    VertexConsumer setNormal(float x, float y, float z);

    default VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
        double[] p = pose.apply(x, y, z, true);
        return addVertex((float) p[0], (float) p[1], (float) p[2]);
    }
    default VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
        // Uses the pose's own 3x3 block, not Minecraft's separate normal matrix.
        double[] n = pose.apply(x, y, z, false);
        double len = Math.sqrt(n[0] * n[0] + n[1] * n[1] + n[2] * n[2]);
        return setNormal((float) (n[0] / len), (float) (n[1] / len), (float) (n[2] / len));
    }
}
