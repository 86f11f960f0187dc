// Stand-in for Sable: a sub-level as the client renders it.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3dc;

public interface ClientSubLevelAccess {
    Pose3dc renderPose(float partialTick);
}
