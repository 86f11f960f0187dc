// Stand-in for Minecraft 1.21.1: block shapes, kept as a union of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    private final List<AABB> boxes;
    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }
    public boolean isEmpty() { return boxes.isEmpty(); }
    /**
     * Returns the boxes as given, overlaps included; the game derives them from its voxel grid.
     */
    public List<AABB> toAabbs() { return boxes; }
    public AABB bounds() {
        if (boxes.isEmpty()) throw new UnsupportedOperationException("No bounds for empty shape.");
        return boxes.stream().reduce(AABB::minmax).orElseThrow();
    }
    public VoxelShape move(double dx, double dy, double dz) { return new VoxelShape(boxes.stream().map(b -> b.move(dx, dy, dz)).toList()); }
}
