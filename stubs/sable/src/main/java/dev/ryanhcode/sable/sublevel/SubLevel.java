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

    public SubLevel(UUID id, LevelPlot plot, Vec3 position) {
        this.id = id;
        this.plot = plot;
        this.position = position;
    }

    public SubLevel(CompoundTag tag) {
        this(UUID.fromString(tag.getString("id")), new LevelPlot(new ChunkPos(tag.getLong("plot"))),
                new Vec3(tag.getDouble("x"), tag.getDouble("y"), tag.getDouble("z")));
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        tag.putLong("plot", plot.getChunkMin().toLong());
        tag.putDouble("x", position.x);
        tag.putDouble("y", position.y);
        tag.putDouble("z", position.z);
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

    // Puts the plot's centre at position.
    @Override
    public Pose3dc renderPose(float partialTick) {
        Vec3 c = plot.center(), at = position;
        return p -> new Vec3(at.x + p.x - c.x, at.y + p.y, at.z + p.z - c.z);
    }
}
