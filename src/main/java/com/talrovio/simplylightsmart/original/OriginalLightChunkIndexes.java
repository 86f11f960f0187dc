/*
 * Keeps each chunk's attachment index of light control positions in step with block placement and
 * breaking, and checks it when a loaded chunk is refreshed. Entries are keyed by
 * OriginalLightAdapter.controlPosition, and the chunk is looked up from that position rather than
 * from the changed block. Work is skipped when that chunk is not loaded. refreshLoadedChunk
 * rebuilds an outdated index by scanning the whole chunk, drops stale entries and refreshes the
 * rest through OriginalLightAdapter.refreshLocal. It marks the chunk unsaved whenever the stored
 * index changed.
 */
package com.talrovio.simplylightsmart.original;

import com.talrovio.simplylightsmart.SimplyLightSmart;
import com.talrovio.simplylightsmart.registry.ModAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class OriginalLightChunkIndexes {
    private OriginalLightChunkIndexes() {
    }

    public static void indexPlacedLight(ServerLevel level, BlockPos pos) {
        // The state is read from the level, so this must run after the block has been placed.
        BlockState state = level.getBlockState(pos);
        if (!OriginalLightAdapter.isLocallyEnabled(state)) {
            return;
        }

        BlockPos controlPos = OriginalLightAdapter.controlPosition(pos, state);
        LevelChunk chunk = loadedChunk(level, controlPos);
        if (chunk == null) {
            return;
        }

        // getData creates the attachment when it is absent. A duplicate add returns false and
        // leaves the chunk's saved state alone.
        OriginalLightChunkIndex index = chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX);
        if (index.add(controlPos, level.getMinBuildHeight())) {
            chunk.setUnsaved(true);
        }
    }

    public static void removeBrokenLight(ServerLevel level, BlockPos pos, BlockState state) {
        // This takes the state as an argument instead of reading it at pos.
        if (!OriginalLightAdapter.isLocallyEnabled(state)) {
            return;
        }

        BlockPos controlPos = OriginalLightAdapter.controlPosition(pos, state);
        LevelChunk chunk = loadedChunk(level, controlPos);
        // The hasData check avoids creating an empty attachment just to remove from it.
        if (chunk == null || !chunk.hasData(ModAttachments.ORIGINAL_LIGHT_INDEX)) {
            return;
        }

        OriginalLightChunkIndex index = chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX);
        if (index.remove(controlPos, level.getMinBuildHeight())) {
            // Empty indexes are removed rather than kept as empty attachments.
            if (index.isEmpty()) {
                chunk.removeData(ModAttachments.ORIGINAL_LIGHT_INDEX);
            }
            chunk.setUnsaved(true);
        }
    }

    public static void refreshLoadedChunk(ServerLevel level, LevelChunk chunk) {
        if (!chunk.hasData(ModAttachments.ORIGINAL_LIGHT_INDEX)) {
            return;
        }

        OriginalLightChunkIndex index = chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX);

        // Outdated data is replaced by a full scan before its entries are trusted.
        if (index.needsRebuild()) {
            rebuild(level, chunk, index);
            SimplyLightSmart.LOGGER.debug("Rebuilt original-light index for chunk {} in {}", chunk.getPos(), level.dimension().location());

            if (index.isEmpty()) {
                chunk.removeData(ModAttachments.ORIGINAL_LIGHT_INDEX);
                chunk.setUnsaved(true);
                return;
            }
        } else {
            if (index.isEmpty()) {
                chunk.removeData(ModAttachments.ORIGINAL_LIGHT_INDEX);
                return;
            }
            SimplyLightSmart.LOGGER.debug("Reused original-light index for chunk {} in {}", chunk.getPos(), level.dimension().location());
        }

        boolean changed = false;

        // positions() returns a new list, so removing entries from the index inside this loop is
        // allowed.
        for (BlockPos pos : index.positions(chunk.getPos(), level.getMinBuildHeight())) {
            BlockState state = chunk.getBlockState(pos);
            // An entry is stale when the block is no longer locally enabled or no longer its own
            // control position. Stale entries are dropped instead of refreshed.
            if (!OriginalLightAdapter.isLocallyEnabled(state)
                    || !OriginalLightAdapter.controlPosition(pos, state).equals(pos)) {
                changed |= index.remove(pos, level.getMinBuildHeight());
                continue;
            }

            OriginalLightAdapter.refreshLocal(level, pos);
        }

        if (changed) {
            if (index.isEmpty()) {
                chunk.removeData(ModAttachments.ORIGINAL_LIGHT_INDEX);
            }
            chunk.setUnsaved(true);
        }
    }

    private static void rebuild(ServerLevel level, LevelChunk chunk, OriginalLightChunkIndex index) {
        List<BlockPos> controls = new ArrayList<>();
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

        // Checks every block in the chunk column. With a build height of 384 that is 16 × 16 × 384
        // = 98,304 block states.
        for (int y = level.getMinBuildHeight(); y < level.getMaxBuildHeight(); y++) {
            for (int z = chunk.getPos().getMinBlockZ(); z <= chunk.getPos().getMaxBlockZ(); z++) {
                for (int x = chunk.getPos().getMinBlockX(); x <= chunk.getPos().getMaxBlockX(); x++) {
                    pos.set(x, y, z);
                    BlockState state = chunk.getBlockState(pos);
                    // Only blocks that are their own control position are indexed, which matches
                    // what indexPlacedLight stores.
                    if (OriginalLightAdapter.isLocallyEnabled(state)
                            && OriginalLightAdapter.controlPosition(pos, state).equals(pos)) {
                        // The mutable position is reused across the scan, so each match must be
                        // copied.
                        controls.add(pos.immutable());
                    }
                }
            }
        }

        if (index.replace(controls, level.getMinBuildHeight())) {
            chunk.setUnsaved(true);
        }
    }

    private static LevelChunk loadedChunk(ServerLevel level, BlockPos pos) {
        // Returns null when the chunk is not loaded, and never loads it.
        return level.getChunkSource().getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
    }
}
