// Stand-in for NeoForge 21.1: chunk load and unload events on the game bus.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.Event;

public abstract class ChunkEvent extends Event {
    private final ChunkAccess chunk;
    private final Level level;
    protected ChunkEvent(LevelChunk chunk) {
        this.chunk = chunk;
        this.level = chunk.getLevel();
    }
    public ChunkAccess getChunk() { return chunk; }
    public Level getLevel() { return level; }

    /**
     * Load carries no flag for newly generated chunks, unlike NeoForge's isNewChunk().
     */
    public static class Load extends ChunkEvent {
        public Load(LevelChunk chunk) { super(chunk); }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk) { super(chunk); }
    }
}
