// Stand-in for Minecraft 1.21.1: a server level's loaded chunks.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    final Long2ObjectLinkedOpenHashMap<LevelChunk> loaded = new Long2ObjectLinkedOpenHashMap<>();

    /** The loaded chunk, or null; never loads one. */
    public LevelChunk getChunkNow(int x, int z) { return loaded.get(ChunkPos.asLong(x, z)); }
    public boolean hasChunk(int x, int z) { return getChunkNow(x, z) != null; }
}
