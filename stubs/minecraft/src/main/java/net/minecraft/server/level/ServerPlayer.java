// Stand-in for Minecraft 1.21.1: a player on the server; placeBlock, useItemOn and breakBlock are host ops for runs.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }
    public ServerLevel serverLevel() { return (ServerLevel) level(); }
    @Override public MinecraftServer getServer() { return server; }

    /** Uses the main-hand item on the given face of the block at pos (UseOnContext; sneaking makes it a secondary use). */
    public InteractionResult useItemOn(BlockPos pos, Direction face) {
        return getMainHandItem().useOn(new UseOnContext(this, InteractionHand.MAIN_HAND, new BlockHitResult(face, pos)));
    }

    /** Places the main-hand block item against the given face of the block at against; FAIL without a block item. */
    public InteractionResult placeBlock(BlockPos against, Direction face) {
        return getMainHandItem().getItem() instanceof BlockItem ? useItemOn(against, face) : InteractionResult.FAIL;
    }

    /** Posts BreakEvent with the old state, then removes the block (leaving its fluid). False for air or a cancelled event. */
    public boolean breakBlock(BlockPos pos) {
        ServerLevel level = serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state)).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, this);
        return level.removeBlock(pos, false);
    }
}
