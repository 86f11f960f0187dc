// Stand-in for Minecraft 1.21.1 / NeoForge 21.1: items that place a block (placement posts BlockEvent.EntityPlaceEvent).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;
    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        BY_BLOCK.put(block, this);
    }
    public Block getBlock() { return block; }
    @Override public InteractionResult useOn(UseOnContext context) { return place(new BlockPlaceContext(context)); }

    /** The stand-in's players are creative-like: placing does not use up the stack. */
    public InteractionResult place(BlockPlaceContext context) {
        if (!context.canPlace()) return InteractionResult.FAIL;
        // Unlike Minecraft, the state is used without checking that it can survive here or is
        // unobstructed by entities.
        BlockState state = block.getStateForPlacement(context);
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState old = level.getBlockState(pos);
        if (state == null || !level.setBlock(pos, state, 11)) return InteractionResult.FAIL;
        BlockState placed = level.getBlockState(pos);
        if (placed.is(block)) block.setPlacedBy(level, pos, placed, context.getPlayer(), context.getItemInHand());
        if (NeoForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed)).isCanceled()) {
            level.setBlock(pos, old, 3);
            return InteractionResult.FAIL;
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }
    @Override public String getDescriptionId() { return block.getDescriptionId(); }
}
