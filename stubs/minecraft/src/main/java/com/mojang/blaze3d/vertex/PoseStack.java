// Stand-in for Minecraft 1.21.1: the stack of model transforms used while drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.push(new Pose(new double[] {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0})); }
    public void pushPose() { poses.push(new Pose(last().matrix.clone())); }
    public void popPose() { poses.pop(); }
    public Pose last() { return poses.peek(); }
    public void translate(double x, double y, double z) {
        double[] t = last().apply(x, y, z, false);
        for (int i = 0; i < 3; i++) last().matrix[i * 4 + 3] += t[i];
    }

    /** One transform: an affine matrix, three rows of four (rotation/scale columns, then translation). */
    public static final class Pose {
        final double[] matrix;

        Pose(double[] matrix) { this.matrix = matrix; }
        double[] apply(double x, double y, double z, boolean translate) {
            double[] r = new double[3];
            for (int i = 0; i < 3; i++)
                r[i] = matrix[i * 4] * x + matrix[i * 4 + 1] * y + matrix[i * 4 + 2] * z + (translate ? matrix[i * 4 + 3] : 0);
            return r;
        }
    }
}
