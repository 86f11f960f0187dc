// Stand-in for Sable: a sub-level, a plot of blocks that its pose shows elsewhere.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.math.Pose3dc;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class SubLevel implements ClientSubLevelAccess {
    private final UUID id;
    private LevelPlot plot;
    private Vec3 position;
    private double yaw;

    public SubLevel(UUID id, LevelPlot plot, Vec3 position) {
        this.id = id;
        this.plot = plot;
        this.position = position;
    }

    public SubLevel(CompoundTag tag) {
        this(UUID.fromString(tag.getString("id")), new LevelPlot(new ChunkPos(tag.getLong("plot"))),
                new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")));
        yaw = tag.getDouble("yaw");
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putLong("plot", plot.getChunkMin().toLong());
        tag.putDouble("x", position.x);
        tag.putDouble("y", position.y);
        tag.putDouble("z", position.z);
        tag.putDouble("yaw", yaw);
        return tag;
    }

    public UUID getUniqueId() {
        return id;
    }

    public LevelPlot getPlot() {
        return plot;
    }

    // Host op: the plot moves and keeps where it appears; the caller moves its blocks.
    public void movePlot(ChunkPos newMin) {
        plot = new LevelPlot(newMin);
    }

    // Host op: shown moved by offset, turned by yawDegrees about the plot's centre.
    public void setPose(Vec3 offset, double yawDegrees) {
        position = plot.center().add(offset);
        yaw = yawDegrees;
    }

    // Turns about the plot's centre by yaw (x towards z) and puts the centre at position.
    @Override
    public Pose3dc renderPose(float partialTick) {
        Vec3 c = plot.center(), at = position;
        double cos = Math.cos(Math.toRadians(yaw)), sin = Math.sin(Math.toRadians(yaw));
        return p -> new Vec3(at.x + (p.x - c.x) * cos - (p.z - c.z) * sin, at.y + p.y, at.z + (p.x - c.x) * sin + (p.z - c.z) * cos);
    }
}
