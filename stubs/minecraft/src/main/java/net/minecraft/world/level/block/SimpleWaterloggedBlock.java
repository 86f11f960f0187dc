// Stand-in for Minecraft 1.21.1: marker for blocks that can hold water (the stand-in has no buckets).
package net.minecraft.world.level.block;

public interface SimpleWaterloggedBlock {
}
