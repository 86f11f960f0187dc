// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: a chunk's position, saved flag and attachments.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.attachment.AttachmentHolder;

public abstract class ChunkAccess extends AttachmentHolder {
    protected final ChunkPos chunkPos;
    private boolean unsaved;
    protected ChunkAccess(ChunkPos chunkPos) { this.chunkPos = chunkPos; }
    public ChunkPos getPos() { return chunkPos; }
    public abstract BlockState getBlockState(BlockPos pos);
    public abstract BlockEntity getBlockEntity(BlockPos pos);

    /** Only unsaved chunks are written when they unload or the world saves. */
    public void setUnsaved(boolean unsaved) { this.unsaved = unsaved; }
    public boolean isUnsaved() { return unsaved; }
}
