// Stand-in for NeoForge 21.1: player interaction events.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;
    protected PlayerInteractEvent(Player player) { this.player = player; }
    public Player getEntity() { return player; }

    /** Posted on the client when the player left-clicks with nothing targeted. */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        public LeftClickEmpty(Player player) { super(player); }
    }
}
