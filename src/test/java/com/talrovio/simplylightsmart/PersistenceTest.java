/*
 * Builds a world, saves it by stopping the server and starts again from the same folder, then
 * checks what was reloaded: link ownership, the switch signal, the saved-data version, the held
 * selection, the switch's target set and the chunk index. A second test unloads and reloads a
 * lamp's chunk to show that queued light work runs one tick after a load and is dropped when the
 * chunk unloads. It then shows that an index with an outdated schema is rebuilt from the blocks,
 * and that an index with no lamps left is removed.
 */
package com.talrovio.simplylightsmart;

import static com.talrovio.simplylightsmart.original.OriginalLightAdapter.SMART_POWER;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.original.DeferredLightWork;
import com.talrovio.simplylightsmart.original.OriginalLightChunkIndex;
import com.talrovio.simplylightsmart.registry.ModAttachments;
import com.talrovio.simplylightsmart.registry.ModBlocks;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Links, signals, target lists, the chunk index and the selection survive a reload; chunks refresh on load. */
class PersistenceTest {
    private static final BlockPos SWITCH = new BlockPos(0, 64, 0);
    private static final BlockPos ROD = new BlockPos(4, 64, 0);
    private static final BlockPos POST = new BlockPos(8, 64, 0);

    @TempDir
    Path folder;

    @Test
    void worldComesBackAfterSaveAndReload() throws Exception {
        TestHost host = TestHost.start(folder);
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:rodlamp", ROD);
        host.place("simplylight:lamp_post", POST);
        host.link(SWITCH, ROD, POST);
        // Using the rod again removes it from the held selection and leaves only the post, which
        // is the selection the reload must bring back.
        host.use(ROD, false);
        host.power(SWITCH.above(), 7);
        // The ticks let the switch read its signal of 7 and store it before the server stops.
        host.ticks(3);
        // Stopping saves the world to the folder, and the next start reloads that same folder.
        host.server.stop();

        host = TestHost.start(folder);
        var switchAddress = SmartSwitchBlockEntity.address(host.level, SWITCH);
        var rod = SmartSwitchBlockEntity.address(host.level, ROD);
        var links = SmartLinkSavedData.get(host.level);
        assertEquals(Optional.of(switchAddress), links.ownerOf(rod));
        assertEquals(7, links.signalOf(switchAddress));
        assertEquals(2, links.save(new CompoundTag(), null).getInt("version"));
        assertEquals(List.of(POST), SmartLinkerItem.selectedTargets(host.player.getMainHandItem()));
        var entity = (SmartSwitchBlockEntity) host.level.getBlockEntity(SWITCH);
        assertEquals(Set.of(rod, SmartSwitchBlockEntity.address(host.level, POST)), entity.linkedTargets());
        // The rod at x = 4 and the post at x = 8 both lie in chunk (0, 0); -64 is the minimum
        // build height that the index uses to unpack its positions.
        LevelChunk chunk = host.level.getChunkSource().getChunkNow(0, 0);
        assertEquals(List.of(ROD, POST), chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX).positions(chunk.getPos(), -64));

        host.ticks(2);
        assertEquals(7, entity.signal());
        host.power(SWITCH.above(), 3);
        host.ticks(3);
        // A linked rod dims inversely: 15 − 3 = 12, and the post's top section gives the same
        // light.
        assertEquals(12, host.level.getBlockState(ROD).getValue(SMART_POWER));
        assertEquals(12, host.level.getBlockState(POST.above(2)).getLightEmission());
    }

    @Test
    void chunkLoadRefreshesRebuildsAndPrunesItsIndex() throws Exception {
        TestHost host = TestHost.start(folder);
        BlockPos lamp = new BlockPos(40, 64, 0);
        // x = 40 lies in chunk (2, 0), apart from the switch's chunk (0, 0), so that chunk can be
        // unloaded on its own.
        ChunkPos chunkPos = new ChunkPos(lamp);
        host.place(ModBlocks.SMART_SWITCH.get(), SWITCH);
        host.place("simplylight:rodlamp", lamp);
        host.link(SWITCH, lamp);
        host.ticks(2);
        host.level.unloadChunk(chunkPos);
        // The signal changes while the lamp's chunk is unloaded; the lamp catches up a tick after it loads.
        host.power(SWITCH.above(), 5);
        host.ticks(3);
        host.level.loadChunk(chunkPos.x, chunkPos.z);
        // Loading only queues the refresh, so the lamp still shows its old power of 15.
        assertTrue(DeferredLightWork.hasPendingChunkWork(host.level, chunkPos.toLong()));
        assertEquals(15, host.level.getBlockState(lamp).getValue(SMART_POWER));
        host.ticks(1);
        // One tick later the queued work runs: 15 − 5 = 10.
        assertEquals(10, host.level.getBlockState(lamp).getValue(SMART_POWER));

        // Work pending for a chunk is dropped when it unloads.
        host.level.unloadChunk(chunkPos);
        // This load queues work again, and the unload that follows must discard it.
        host.level.loadChunk(chunkPos.x, chunkPos.z);
        host.level.unloadChunk(chunkPos);
        assertFalse(DeferredLightWork.hasPendingChunkWork(host.level, chunkPos.toLong()));

        // An index of an older schema is rebuilt from the blocks; an entry that is no lamp any more is pruned.
        LevelChunk chunk = host.level.loadChunk(chunkPos.x, chunkPos.z);
        OriginalLightChunkIndex outdated = chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX);
        // The block above the lamp is not a lamp, so this entry must be pruned.
        outdated.add(lamp.above(), -64);
        CompoundTag tag = outdated.serializeNBT(null);
        // Schema 0 marks the index as outdated.
        tag.putInt("schema", 0);
        outdated.deserializeNBT(null, tag);
        // Marking the chunk unsaved makes the unload write the altered attachment, so the next
        // load reads it back.
        chunk.setUnsaved(true);
        host.level.unloadChunk(chunkPos);
        chunk = host.level.loadChunk(chunkPos.x, chunkPos.z);
        // The rebuild runs on the tick after the load.
        host.ticks(1);
        OriginalLightChunkIndex index = chunk.getData(ModAttachments.ORIGINAL_LIGHT_INDEX);
        assertFalse(index.needsRebuild());
        assertEquals(List.of(lamp), index.positions(chunkPos, -64));

        // Stone replaces the only lamp in the chunk.
        host.level.setBlockAndUpdate(lamp, Blocks.STONE.defaultBlockState());
        host.level.unloadChunk(chunkPos);
        chunk = host.level.loadChunk(chunkPos.x, chunkPos.z);
        host.ticks(1);
        // With no lamp left, the chunk holds no index at all rather than an empty one; an empty
        // index writes as null, as RulesTest checks.
        assertFalse(chunk.hasData(ModAttachments.ORIGINAL_LIGHT_INDEX));
    }
}
