// Stand-in for NeoForge 21.1: server tick events.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    private final MinecraftServer server;
    protected ServerTickEvent(MinecraftServer server) { this.server = server; }
    public MinecraftServer getServer() { return server; }

    /** Posted at the end of each server tick. */
    public static class Post extends ServerTickEvent {
        public Post(MinecraftServer server) { super(server); }
    }
}
