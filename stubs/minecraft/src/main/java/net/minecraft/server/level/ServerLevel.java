// Stand-in for Minecraft 1.21.1: a server level; chunks load on demand and are kept, while unloaded, as saved tags (chunks.dat).
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.EnumSet;
import java.util.List;
import net.minecraft.core.*;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ChunkEvent;

public class ServerLevel extends Level {
    private static final Direction[] UPDATE_ORDER = {Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH};
    private static final String ATTACHMENTS = "neoforge:attachments";
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Long2ObjectOpenHashMap<CompoundTag> savedChunks = new Long2ObjectOpenHashMap<>();
    private final Path chunkFile;
    private final DimensionDataStorage dataStorage;
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        super(dimension, false);
        this.server = server;
        this.chunkFile = folder.resolve("chunks.dat");
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), server.registryAccess());
        try {
            CompoundTag saved = NbtIo.readCompressed(chunkFile);
            if (saved != null) saved.getAllKeys().forEach(k -> savedChunks.put(Long.parseLong(k), saved.getCompound(k)));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    @Override public MinecraftServer getServer() { return server; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /** The chunk, loading it (restored from its saved tag, or new and empty) when needed. */
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = chunkSource.getChunkNow(x, z);
        return chunk != null ? chunk : load(new ChunkPos(x, z));
    }

    /** Host op: load a chunk (same as getChunk). */
    public LevelChunk loadChunk(int x, int z) { return getChunk(x, z); }
    private LevelChunk load(ChunkPos pos) {
        LevelChunk chunk = new LevelChunk(this, pos);
        chunkSource.loaded.put(pos.toLong(), chunk);
        CompoundTag tag = savedChunks.get(pos.toLong());
        if (tag != null) {
            for (Tag t : tag.getList("blocks", Tag.TAG_COMPOUND)) {
                chunk.setBlockStateRaw(BlockPos.of(((CompoundTag) t).getLong("pos")), NbtUtils.readBlockState((CompoundTag) t));
            }
            if (tag.contains(ATTACHMENTS)) chunk.deserializeAttachments(registryAccess(), tag.getCompound(ATTACHMENTS));
            for (Tag t : tag.getList("block_entities", Tag.TAG_COMPOUND)) {
                CompoundTag c = (CompoundTag) t;
                BlockPos p = new BlockPos(c.getInt("x"), c.getInt("y"), c.getInt("z"));
                BlockEntity be = BlockEntity.loadStatic(p, chunk.getBlockState(p), c, registryAccess());
                if (be != null) {
                    be.setLevel(this);
                    chunk.getBlockEntities().put(p, be);
                }
            }
        }
        List.copyOf(chunk.getBlockEntities().values()).forEach(BlockEntity::onLoad);
        NeoForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
        return chunk;
    }

    /** Host op: posts ChunkEvent.Unload, saves the chunk if unsaved, drops it and its block entities. False when not loaded. */
    public boolean unloadChunk(ChunkPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.x, pos.z);
        if (chunk == null) return false;
        NeoForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        saveChunk(chunk);
        // Block entities get no onChunkUnloaded or setRemoved call here, unlike the game.
        chunkSource.loaded.remove(pos.toLong());
        return true;
    }
    private void saveChunk(LevelChunk chunk) {
        if (!chunk.isUnsaved()) return;
        CompoundTag tag = new CompoundTag();
        ListTag blocks = new ListTag();
        chunk.getBlockStates().long2ObjectEntrySet().forEach(e -> {
            CompoundTag b = NbtUtils.writeBlockState(e.getValue());
            b.putLong("pos", e.getLongKey());
            blocks.add(b);
        });
        tag.put("blocks", blocks);
        ListTag entities = new ListTag();
        chunk.getBlockEntities().values().forEach(be -> entities.add(be.saveWithFullMetadata(registryAccess())));
        tag.put("block_entities", entities);
        CompoundTag attachments = chunk.serializeAttachments(registryAccess());
        if (attachments != null) tag.put(ATTACHMENTS, attachments);
        savedChunks.put(chunk.getPos().toLong(), tag);
        chunk.setUnsaved(false);
    }

    /** Saves the unsaved loaded chunks and the dirty saved data to the level's folder. */
    public void save() {
        chunkSource.loaded.values().forEach(this::saveChunk);
        CompoundTag all = new CompoundTag();
        savedChunks.forEach((k, v) -> all.put(Long.toString(k), v));
        try {
            NbtIo.writeCompressed(all, chunkFile);
        } catch (IOException e) { throw new UncheckedIOException(e); }
        dataStorage.save();
    }
    @Override public BlockState getBlockState(BlockPos pos) {
        // Outside build height this gives plain air, while the game gives void air there.
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockState(pos);
    }
    @Override public BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : getChunk(pos.getX() >> 4, pos.getZ() >> 4).getBlockEntity(pos);
    }
    @Override public boolean hasChunkAt(BlockPos pos) { return chunkSource.hasChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    @Override public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        // The dropped block entity is not marked removed, unlike the game, which calls setRemoved
        // on it.
        BlockEntity be = chunk == null ? null : chunk.getBlockEntities().remove(pos);
        if (be != null) chunk.setUnsaved(true);
    }
    @Override public void blockEntityChanged(BlockPos pos) {
        LevelChunk chunk = chunkSource.getChunkNow(pos.getX() >> 4, pos.getZ() >> 4);
        if (chunk != null) chunk.setUnsaved(true);
    }

    /**
     * Stores the state, calls the old state's onRemove and the new state's onPlace, creates (setLevel, onLoad) or drops
     * the block entity, and with flag 1 posts NeighborNotifyEvent and calls neighborChanged on the loaded neighbours.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        chunk.setBlockStateRaw(pos, state);
        chunk.setUnsaved(true);
        boolean moving = (flags & Block.UPDATE_MOVE_BY_PISTON) != 0;
        old.onRemove(this, pos, state, moving);
        state.onPlace(this, pos, old, moving);
        BlockEntity be = chunk.getBlockEntity(pos);
        // A kept block entity is not given the new state here, unlike the game, which calls
        // setBlockState on it.
        if (be != null && (!state.hasBlockEntity() || !be.getType().isValid(state))) {
            removeBlockEntity(pos);
            be = null;
        }
        if (be == null && state.hasBlockEntity() && chunk.getBlockState(pos) == state) {
            be = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
            if (be != null) {
                be.setLevel(this);
                chunk.getBlockEntities().put(pos, be);
                be.onLoad();
            }
        }
        // Only the flag-1 neighbour update is done here; the game also runs shape updates on
        // neighbours (unless flag 16 is set), comparator updates and client sync.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(pos, old.getBlock());
        return true;
    }
    public void updateNeighborsAt(BlockPos pos, Block block) {
        BlockEvent.NeighborNotifyEvent event = new BlockEvent.NeighborNotifyEvent(this, pos, getBlockState(pos), EnumSet.allOf(Direction.class), false);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return;
        // Neighbours are updated directly and recursively here; the game queues the updates and
        // caps chain depth.
        for (Direction d : UPDATE_ORDER) { if (event.getNotifiedSides().contains(d)) neighborChanged(pos.relative(d), block, pos); }
    }

    /** Neighbours in unloaded chunks are not loaded for an update. */
    public void neighborChanged(BlockPos pos, Block block, BlockPos fromPos) {
        if (hasChunkAt(pos) && !isOutsideBuildHeight(pos)) getBlockState(pos).handleNeighborChanged(this, pos, block, fromPos, false);
    }
}
