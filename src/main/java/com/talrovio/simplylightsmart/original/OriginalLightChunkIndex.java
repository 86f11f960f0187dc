/*
 * Holds a chunk's set of block positions as ints packed relative to the chunk, together with a
 * schema number that tells whether the stored set must be rebuilt. Packing and unpacking need the
 * same ChunkPos and minBuildHeight, or the positions come back shifted. The attachment serializer
 * writes nothing for an empty index and reads by deserializing into a fresh instance.
 */
package com.talrovio.simplylightsmart.original;

import it.unimi.dsi.fastutil.ints.IntLinkedOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntListIterator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.common.util.INBTSerializable;

import org.jetbrains.annotations.Nullable;

public final class OriginalLightChunkIndex implements INBTSerializable<CompoundTag> {
    public static final int SCHEMA_VERSION = 1;

    private static final String SCHEMA_TAG = "schema";
    private static final String POSITIONS_TAG = "positions";

    public static final IAttachmentSerializer<CompoundTag, OriginalLightChunkIndex> SERIALIZER = new IAttachmentSerializer<>() {
        @Override
        public OriginalLightChunkIndex read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
            OriginalLightChunkIndex index = new OriginalLightChunkIndex();
            index.deserializeNBT(provider, tag);
            return index;
        }

        @Override
        public @Nullable CompoundTag write(OriginalLightChunkIndex attachment, HolderLookup.Provider provider) {
            // For an empty index this returns null, which the attachment system takes as nothing
            // to save.
            if (attachment.isEmpty()) {
                return null;
            }
            return attachment.serializeNBT(provider);
        }
    };

    /**
     * A stored index without a schema tag reads as 0 through getInt, so it differs from
     * SCHEMA_VERSION and needsRebuild returns true.
     */
    private int schemaVersion = SCHEMA_VERSION;
    /**
     * The linked set rejects duplicates and keeps insertion order, which serialization and
     * positions() both follow.
     */
    private final IntLinkedOpenHashSet localPositions = new IntLinkedOpenHashSet();

    public boolean isEmpty() {
        return this.localPositions.isEmpty();
    }

    public boolean needsRebuild() {
        return this.schemaVersion != SCHEMA_VERSION;
    }

    public boolean add(BlockPos pos, int minBuildHeight) {
        return this.localPositions.add(pack(pos, minBuildHeight));
    }

    public boolean remove(BlockPos pos, int minBuildHeight) {
        return this.localPositions.remove(pack(pos, minBuildHeight));
    }

    public boolean replace(Collection<BlockPos> positions, int minBuildHeight) {
        IntLinkedOpenHashSet replacement = new IntLinkedOpenHashSet(positions.size());

        for (BlockPos pos : positions) {
            replacement.add(pack(pos, minBuildHeight));
        }

        // Set equality ignores order, so the same positions in a different order do not count as a
        // change. An outdated schema always counts as a change, so the upgrade gets saved.
        boolean changed = this.schemaVersion != SCHEMA_VERSION || !this.localPositions.equals(replacement);
        this.schemaVersion = SCHEMA_VERSION;
        this.localPositions.clear();
        this.localPositions.addAll(replacement);
        return changed;
    }

    public List<BlockPos> positions(ChunkPos chunkPos, int minBuildHeight) {
        if (this.localPositions.isEmpty()) {
            return List.of();
        }

        List<BlockPos> result = new ArrayList<>(this.localPositions.size());
        IntListIterator iterator = this.localPositions.iterator();

        while (iterator.hasNext()) {
            result.add(unpack(chunkPos, iterator.nextInt(), minBuildHeight));
        }

        return result;
    }

    @Override
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        tag.putInt(SCHEMA_TAG, this.schemaVersion);
        tag.putIntArray(POSITIONS_TAG, this.localPositions.toIntArray());
        return tag;
    }

    @Override
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag tag) {
        this.schemaVersion = tag.getInt(SCHEMA_TAG);
        this.localPositions.clear();

        int[] packedPositions = tag.getIntArray(POSITIONS_TAG);
        for (int packed : packedPositions) {
            this.localPositions.add(packed);
        }
    }

    private static int pack(BlockPos pos, int minBuildHeight) {
        int localY = pos.getY() - minBuildHeight;
        // 24 bits of local Y are allowed, since the low 8 bits of the int hold X and Z.
        if (localY < 0 || localY > 0xFFFFFF) {
            throw new IllegalArgumentException("Position is outside the supported build height: " + pos);
        }

        // Bits 0 to 3 hold local X, bits 4 to 7 local Z, and bits 8 and up local Y. For (35, 64,
        // -3) with minBuildHeight -64, local Y is 128, Z gives 13 and X gives 3, so the packed
        // value is 32768 + 208 + 3 = 32979.
        return (localY << 8) | ((pos.getZ() & 15) << 4) | (pos.getX() & 15);
    }

    private static BlockPos unpack(ChunkPos chunkPos, int packed, int minBuildHeight) {
        int localX = packed & 15;
        int localZ = (packed >>> 4) & 15;
        // An unsigned shift keeps the top bit from sign-extending when local Y is large.
        int localY = packed >>> 8;

        return new BlockPos(
                chunkPos.getMinBlockX() + localX,
                minBuildHeight + localY,
                chunkPos.getMinBlockZ() + localZ
        );
    }
}
