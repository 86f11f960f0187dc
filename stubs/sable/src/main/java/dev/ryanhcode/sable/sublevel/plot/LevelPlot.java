// Stand-in for Sable: a sub-level's plot of 2 x 2 chunks.
package dev.ryanhcode.sable.sublevel.plot;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class LevelPlot {
    private final ChunkPos chunkMin;

    public LevelPlot(ChunkPos chunkMin) {
        this.chunkMin = chunkMin;
    }

    public ChunkPos getChunkMin() {
        return chunkMin;
    }

    public boolean contains(double x, double z) {
        x -= chunkMin.getMinBlockX();
        z -= chunkMin.getMinBlockZ();
        return x >= 0 && z >= 0 && x < 32 && z < 32;
    }

    public Vec3 center() {
        return new Vec3(chunkMin.getMinBlockX() + 16, 0, chunkMin.getMinBlockZ() + 16);
    }
}
