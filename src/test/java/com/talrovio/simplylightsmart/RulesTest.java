/*
 * Checks the data rules without a running world: a SmartLinkSavedData built directly, addresses
 * written to tags and through their codec, the chunk index packing, and the highlight payload
 * through a byte buffer. The fixed addresses are one lamp position, plain and with a sub-level
 * reference, plus two switches at the origin in different dimensions.
 */
package com.talrovio.simplylightsmart;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talrovio.simplylightsmart.network.LinkerHighlightsPayload;
import com.talrovio.simplylightsmart.original.OriginalLightChunkIndex;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartLinkerSelection;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import io.netty.buffer.Unpooled;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** The rules the jobs rest on: link ownership and migration, saved-data versions, addresses, the index packing, the payload cap. */
class RulesTest {
    /**
     * x = -5 and z = 300 put the lamp in chunk (-5 >> 4, 300 >> 4) = (-1, 18), the chunk queried
     * below; the negative x and low y test sign handling.
     */
    private static final GlobalPos LAMP = GlobalPos.of(Level.OVERWORLD, new BlockPos(-5, -60, 300));
    private static final SmartTargetAddress PLAIN = new SmartTargetAddress(LAMP, Optional.empty());
    private static final SmartTargetAddress ON_SUBLEVEL = new SmartTargetAddress(LAMP,
            Optional.of(new SmartTargetAddress.SubLevelReference(UUID.randomUUID(), new BlockPos(3, -60, -2))));
    private static final SmartTargetAddress SWITCH = new SmartTargetAddress(GlobalPos.of(Level.OVERWORLD, BlockPos.of(0)), Optional.empty());
    private static final SmartTargetAddress OTHER_SWITCH = new SmartTargetAddress(GlobalPos.of(Level.NETHER, BlockPos.of(0)), Optional.empty());

    @Test
    void ownershipConflictsAndFallbackMigration() {
        SmartLinkSavedData links = new SmartLinkSavedData();
        // Replacing an empty set with {PLAIN} succeeds for the first switch.
        assertTrue(links.replaceTargets(SWITCH, Set.of(), Set.of(PLAIN)));
        // A second switch cannot claim a target that is already owned, and gets false.
        assertFalse(links.replaceTargets(OTHER_SWITCH, Set.of(), Set.of(PLAIN)));
        // A signal of 20 is stored clamped to the redstone range, as 15.
        links.setSwitchSignal(SWITCH, 20);
        assertEquals(15, links.signalOf(SWITCH));

        // A link stored under the plain address is found, and re-keyed, by a sub-level address of the same position.
        assertEquals(Optional.of(SWITCH), links.ownerOfReadOnly(ON_SUBLEVEL));
        // After ownerOf has run, the chunk listing returns the sub-level address, so the entry now
        // lives under that key.
        assertEquals(Optional.of(SWITCH), links.ownerOf(ON_SUBLEVEL));
        assertEquals(List.of(ON_SUBLEVEL), links.targetsInChunk(Level.OVERWORLD, new ChunkPos(-1, 18)));
        // Releasing the target by its new key also frees the plain address.
        assertTrue(links.replaceTargets(SWITCH, Set.of(ON_SUBLEVEL), Set.of()));
        assertEquals(Optional.empty(), links.ownerOf(PLAIN));
        // removeSwitch returns the targets the switch still owned, which is none here, and its
        // stored signal then reads 0.
        assertEquals(Set.of(), links.removeSwitch(SWITCH));
        assertEquals(0, links.signalOf(SWITCH));
    }

    @Test
    void savedDataVersionsAndDroppedEntries() {
        SmartLinkSavedData links = new SmartLinkSavedData();
        links.replaceTargets(SWITCH, Set.of(), Set.of(ON_SUBLEVEL));
        links.setSwitchSignal(SWITCH, 9);
        CompoundTag tag = links.save(new CompoundTag(), null);
        assertEquals(2, tag.getInt("version"));
        // A newer version is still read; an entry whose switch part is missing is dropped.
        tag.putInt("version", 3);
        CompoundTag broken = new CompoundTag();
        // This entry has only a target part and no switch part.
        PLAIN.write(broken, "target");
        // 10 is the NBT compound tag type, so the list holds compound entries.
        tag.getList("links", 10).add(broken);
        SmartLinkSavedData loaded = SmartLinkSavedData.load(tag, null);
        assertEquals(Optional.of(SWITCH), loaded.ownerOfReadOnly(ON_SUBLEVEL));
        assertEquals(9, loaded.signalOfReadOnly(SWITCH));
        // Only the original entry is saved again; the broken one was dropped on load.
        assertEquals(1, loaded.save(new CompoundTag(), null).getList("links", 10).size());
    }

    @Test
    void addressesRoundTripWithAndWithoutSubLevel() {
        for (SmartTargetAddress address : List.of(PLAIN, ON_SUBLEVEL)) {
            CompoundTag tag = new CompoundTag();
            address.write(tag, "target");
            assertEquals(Optional.of(address.subLevel()), SmartTargetAddress.read(tag, "target").map(SmartTargetAddress::subLevel));
            assertEquals(Optional.of(LAMP), SmartTargetAddress.read(tag, "target").map(SmartTargetAddress::fallback));
            var encoded = SmartTargetAddress.CODEC.encodeStart(NbtOps.INSTANCE, address).getOrThrow();
            assertEquals(address.subLevel(), SmartTargetAddress.CODEC.parse(NbtOps.INSTANCE, encoded).getOrThrow().subLevel());
        }
        CompoundTag badId = new CompoundTag();
        // An empty prefix writes the keys unprefixed, so the sub-level id can be overwritten
        // directly.
        ON_SUBLEVEL.write(badId, "");
        badId.putString("sublevel", "not-a-uuid");
        // An unreadable sub-level id makes read fall back to the plain address instead of failing.
        assertEquals(Optional.of(PLAIN), SmartTargetAddress.read(badId, ""));
        // A tag with no address keys reads as empty.
        assertEquals(Optional.empty(), SmartTargetAddress.read(new CompoundTag(), ""));

        // A selection saved as bare positions by older versions still reads.
        var legacy = GlobalPos.CODEC.listOf().encodeStart(NbtOps.INSTANCE, List.of(LAMP)).getOrThrow();
        assertEquals(List.of(PLAIN), SmartLinkerSelection.CODEC.parse(NbtOps.INSTANCE, legacy).getOrThrow().targets());
        // Unlike read, the codec does not fall back: a malformed id yields a parse error.
        var bad = (CompoundTag) SmartTargetAddress.CODEC.encodeStart(NbtOps.INSTANCE, ON_SUBLEVEL).getOrThrow();
        bad.getCompound("sublevel").putString("id", "x");
        assertTrue(SmartTargetAddress.CODEC.parse(NbtOps.INSTANCE, bad).error().isPresent());
    }

    @Test
    void chunkIndexPacksNegativeCoordinatesWithinTheBuildHeight() {
        OriginalLightChunkIndex index = new OriginalLightChunkIndex();
        BlockPos low = new BlockPos(-17, -64, -3);
        BlockPos high = new BlockPos(-32, 319, -16);
        index.add(low, -64);
        index.add(high, -64);
        // Both positions are in chunk (-2, -1), since -17 >> 4 = -32 >> 4 = -2 and -3 >> 4 = -16
        // >> 4 = -1; y runs from the minimum -64 to 319, and both unpack exactly.
        assertEquals(List.of(low, high), index.positions(new ChunkPos(low), -64));
        // y = -65 is one below the minimum passed in and is rejected.
        assertThrows(IllegalArgumentException.class, () -> index.add(new BlockPos(0, -65, 0), -64));
        // An empty index writes as null, so nothing is stored for it.
        assertEquals(null, OriginalLightChunkIndex.SERIALIZER.write(new OriginalLightChunkIndex(), null));
    }

    @Test
    void highlightPayloadRoundTripsAndCapsItsCount() {
        var pair = new LinkerHighlightsPayload.LinkPair(new BlockPos(-1, 2, -3), new BlockPos(4, -5, 6));
        // Empty registry access is enough, since the payload holds only block positions.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.EMPTY);
        LinkerHighlightsPayload.STREAM_CODEC.encode(buffer, new LinkerHighlightsPayload(List.of(pair)));
        assertEquals(List.of(pair), LinkerHighlightsPayload.STREAM_CODEC.decode(buffer).links());
        LinkerHighlightsPayload.STREAM_CODEC.encode(buffer, new LinkerHighlightsPayload(Collections.nCopies(5000, pair)));
        // 5000 pairs go in, but the round trip yields at most 4096.
        assertEquals(4096, LinkerHighlightsPayload.STREAM_CODEC.decode(buffer).links().size());
    }
}
