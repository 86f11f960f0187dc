// Stand-in for NeoForge 21.1: block events on the game bus.
package net.neoforged.neoforge.event.level;

import java.util.EnumSet;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.pos = pos;
        this.state = state;
    }
    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    /** Posted before a player's block is removed; the state is the block being broken. */
    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        public BreakEvent(Level level, BlockPos pos, BlockState state) { super(level, pos, state); }
    }

    /** Posted after an entity placed a block (state is the placed block). */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed) { super(level, pos, placed); }
    }

    /** Posted when a block change is about to notify its neighbours. */
    public static class NeighborNotifyEvent extends BlockEvent implements ICancellableEvent {
        private final EnumSet<Direction> notifiedSides;
        public NeighborNotifyEvent(Level level, BlockPos pos, BlockState state, EnumSet<Direction> notifiedSides, boolean forceRedstoneUpdate) {
            super(level, pos, state);
            this.notifiedSides = notifiedSides;
        }
        public EnumSet<Direction> getNotifiedSides() { return notifiedSides; }
    }
}
