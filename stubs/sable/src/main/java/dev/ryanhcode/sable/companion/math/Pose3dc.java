// Stand-in for Sable: a read-only pose mapping plot positions to world positions.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;

public interface Pose3dc {
    Vec3 transformPosition(Vec3 position);
}
