// Stand-in for Minecraft 1.21.1: a loaded chunk's blocks (by packed position; air is absent) and block entities.
package net.minecraft.world.level.chunk;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    private final Long2ObjectOpenHashMap<BlockState> states = new Long2ObjectOpenHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }
    public Level getLevel() { return level; }
    @Override public BlockState getBlockState(BlockPos pos) {
        // Keyed by the whole position, with no height or chunk check; the game reads its sections
        // by each coordinate's low four bits and gives air outside the build height.
        BlockState state = states.get(pos.asLong());
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores a state without any side effects (the level does those). */
    public void setBlockStateRaw(BlockPos pos, BlockState state) {
        if (state.isAir()) states.remove(pos.asLong());
        else states.put(pos.asLong(), state);
    }
    public Long2ObjectOpenHashMap<BlockState> getBlockStates() { return states; }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }
    public Map<BlockPos, BlockEntity> getBlockEntities() { return blockEntities; }
}
