// Stand-in for Minecraft 1.21.1: a world of blocks (server and client levels extend it).
package net.minecraft.world.level;

import com.mojang.serialization.Codec;
import net.minecraft.core.*;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level implements BlockAndTintGetter {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    /** Flags: 1 notifies the neighbours, 2 sends to clients, 64 means moved by a piston. */
    public abstract boolean setBlock(BlockPos pos, BlockState state, int flags);
    public abstract boolean hasChunkAt(BlockPos pos);
    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }

    /** Null on the client. */
    public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.EMPTY; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }
    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < getMinBuildHeight() || pos.getY() >= getMaxBuildHeight(); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    public boolean removeBlock(BlockPos pos, boolean moving) { return setBlock(pos, getFluidState(pos).createLegacyBlock(), 3 | (moving ? 64 : 0)); }
    public void removeBlockEntity(BlockPos pos) { }
    public void blockEntityChanged(BlockPos pos) { }

    /** The signal that the block at pos sends out towards its side dir (dir points from the asking block to pos). */
    public int getSignal(BlockPos pos, Direction dir) { return getBlockState(pos).getSignal(this, pos, dir); }
    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction d : Direction.values()) best = Math.max(best, getSignal(pos.relative(d), d));
        return best;
    }
}
