// Stand-in for Sable: the companion API (sub-level look-ups, distances through sub-level poses).
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Position;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    public SubLevel getContaining(Level level, Position pos) {
        return level instanceof ServerLevel server ? SubLevelContainer.getContainer(server).containing(pos.x(), pos.z()) : null;
    }

    // Measured between where the points appear in the world.
    public double distanceSquaredWithSubLevels(Level level, Position first, Position second) {
        return world(level, first).distanceToSqr(world(level, second));
    }

    private Vec3 world(Level level, Position pos) {
        SubLevel subLevel = getContaining(level, pos);
        Vec3 point = new Vec3(pos.x(), pos.y(), pos.z());
        return subLevel == null ? point : subLevel.renderPose(1).transformPosition(point);
    }

    // The client sees the sub-levels of the integrated server's level.
    public ClientSubLevelAccess getContainingClient(double x, double z) {
        Minecraft mc = Minecraft.getInstance();
        return SubLevelContainer.getContainer(mc.getSingleplayerServer().getLevel(mc.level.dimension())).containing(x, z);
    }
}
