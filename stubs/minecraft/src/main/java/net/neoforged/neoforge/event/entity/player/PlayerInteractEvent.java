// Stand-in for NeoForge 21.1: player interaction events.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class PlayerInteractEvent extends Event {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos pos;
    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        this.player = player;
        this.hand = hand;
        this.pos = pos;
    }
    public Player getEntity() { return player; }
    public InteractionHand getHand() { return hand; }
    public BlockPos getPos() { return pos; }
    public Level getLevel() { return player.level(); }

    /** Posted on the client when the player left-clicks with nothing targeted. */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        public LeftClickEmpty(Player player) { super(player, InteractionHand.MAIN_HAND, player.blockPosition()); }
    }
}
