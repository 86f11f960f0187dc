/*
 * Wires server-side block and chunk events into the light index and refresh code. Placements index
 * the position and refresh it at once, breaks remove it from both the index and the adapter, and
 * neighbor updates only queue refreshes for adjacent blocks the adapter reports as locally
 * enabled. Chunk loads decide from the stored index attachment, and pending deferred work, whether
 * the chunk is handed to DeferredLightWork. Chunk unloads let DeferredLightWork drop its state for
 * that chunk.
 */
package com.talrovio.simplylightsmart.original;

import com.talrovio.simplylightsmart.registry.ModAttachments;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

@EventBusSubscriber(modid = "simply_light_smart")
public final class OriginalLightEvents {
    private OriginalLightEvents() {
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        // Client-side levels are ignored, so indexing and refresh only run on the server.
        if (event.getLevel() instanceof ServerLevel level) {
            OriginalLightChunkIndexes.indexPlacedLight(level, event.getPos());
            OriginalLightAdapter.refreshLocal(level, event.getPos());
        }
    }

    @SubscribeEvent
    public static void onNeighborNotify(BlockEvent.NeighborNotifyEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        for (Direction direction : event.getNotifiedSides()) {
            BlockPos target = event.getPos().relative(direction);
            // Shifting by 4 turns block coordinates into chunk coordinates, for example x = 17
            // gives 1 and x = -1 gives -1; getChunkNow returns null for an unloaded chunk rather
            // than loading it, so neighbors in unloaded chunks are skipped.
            LevelChunk targetChunk = level.getChunkSource().getChunkNow(target.getX() >> 4, target.getZ() >> 4);
            if (targetChunk != null && OriginalLightAdapter.isLocallyEnabled(targetChunk.getBlockState(target))) {
                DeferredLightWork.enqueuePositionRefresh(level, target);
            }
        }
    }

    @SubscribeEvent
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            OriginalLightChunkIndexes.removeBrokenLight(level, event.getPos(), event.getState());
            OriginalLightAdapter.removeTarget(level, event.getPos(), event.getState());
        }
    }

    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }

        // A chunk with no stored index is queued only if DeferredLightWork already holds work for
        // its packed position.
        if (!chunk.hasData(ModAttachments.ORIGINAL_LIGHT_INDEX)) {
            if (DeferredLightWork.hasPendingChunkWork(level, chunk.getPos().toLong())) {
                DeferredLightWork.enqueueLoadedChunk(level, chunk);
            }
            return;
        }

        OriginalLightChunkIndex index = chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX);
        // An empty index that needs no rebuild is dropped from the chunk; the chunk is still
        // queued if deferred work is pending.
        if (index.isEmpty() && !index.needsRebuild()) {
            chunk.removeData(ModAttachments.ORIGINAL_LIGHT_INDEX);
            if (DeferredLightWork.hasPendingChunkWork(level, chunk.getPos().toLong())) {
                DeferredLightWork.enqueueLoadedChunk(level, chunk);
            }
            return;
        }

        // A non-empty index, or one flagged for rebuild, always sends the chunk to the deferred
        // queue.
        DeferredLightWork.enqueueLoadedChunk(level, chunk);
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            DeferredLightWork.onChunkUnload(level, chunk.getPos().toLong());
        }
    }

    /**
     * Package-private hook that only delegates to OriginalLightChunkIndexes.
     */
    static void refreshLoadedChunk(ServerLevel level, LevelChunk chunk) {
        OriginalLightChunkIndexes.refreshLoadedChunk(level, chunk);
    }
}
