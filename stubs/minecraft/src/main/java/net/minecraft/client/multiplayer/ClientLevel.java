// Stand-in for Minecraft 1.21.1: the client's view of a level: the server level's blocks in its loaded chunks.
package net.minecraft.client.multiplayer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ClientLevel extends Level {
    private final ServerLevel server;

    public ClientLevel(ServerLevel server) {
        super(server.dimension(), true);
        this.server = server;
    }
    @Override public boolean hasChunkAt(BlockPos pos) { return server.hasChunkAt(pos); }
    @Override public BlockState getBlockState(BlockPos pos) { return hasChunkAt(pos) ? server.getBlockState(pos) : Blocks.AIR.defaultBlockState(); }
    @Override public BlockEntity getBlockEntity(BlockPos pos) { return hasChunkAt(pos) ? server.getBlockEntity(pos) : null; }
    /**
     * Always returns false and changes nothing here; Minecraft's client level sets blocks in its
     * own chunks.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) { return false; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
}
