// Stand-in for Minecraft 1.21.1: the level renderer's line-box helper (12 edges, two vertices each).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.world.phys.AABB;

public class LevelRenderer {
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, AABB box, float red, float green, float blue, float alpha) {
        PoseStack.Pose pose = poseStack.last();
        double[][] c = {{box.minX, box.maxX}, {box.minY, box.maxY}, {box.minZ, box.maxZ}};
        for (int axis = 0; axis < 3; axis++)
            for (int k = 0; k < 4; k++)
                for (int end = 0; end < 2; end++) {
                    int[] i = new int[3];
                    i[axis] = end;
                    i[(axis + 1) % 3] = k & 1;
                    i[(axis + 2) % 3] = k >> 1;
                    consumer.addVertex(pose, (float) c[0][i[0]], (float) c[1][i[1]], (float) c[2][i[2]])
                            .setColor(red, green, blue, alpha)
                            .setNormal(pose, axis == 0 ? 1 : 0, axis == 1 ? 1 : 0, axis == 2 ? 1 : 0);
                }
    }
}
