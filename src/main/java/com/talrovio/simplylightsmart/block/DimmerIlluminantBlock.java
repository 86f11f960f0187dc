/*
 * Makes a full-cube dimmer light whose light level follows its POWER state, taken from
 * DimmerLight.power on placement and on every neighbor change. When the block is really removed,
 * its smart-switch link is dropped through DimmerLight.removeTarget.
 */
package com.talrovio.simplylightsmart.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public final class DimmerIlluminantBlock extends Block implements DimmerLight {
    private final boolean inverted;
    private final DyeColor color;

    public DimmerIlluminantBlock(DyeColor color, boolean inverted) {
        // The light level equals POWER, 0-15.
        super(BlockBehaviour.Properties.of().strength(1.0f).lightLevel(state -> state.getValue(POWER)));
        this.color = color;
        this.inverted = inverted;
        // The default matches what power() gives with no signal: 0 when inverted, 15 otherwise.
        this.registerDefaultState(this.defaultBlockState().setValue(POWER, inverted ? 0 : 15));
    }

    public DyeColor color() {
        return this.color;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POWER);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Power is computed at placement, so the first state already reflects the current signal
        // or link.
        return withPower(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        refreshPower(level, pos, state);
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean moving) {
        refreshPower(level, pos, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // onRemove also fires when only the state changes, for example from this block's own POWER
        // updates; the check stops those from unlinking the light.
        if (!state.is(newState.getBlock())) {
            DimmerLight.removeTarget(level, pos);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    public void refreshPower(Level level, BlockPos pos, BlockState state) {
        BlockState updated = withPower(level, pos, state);
        // setValue returns the same cached state when POWER is unchanged, so the identity check
        // skips redundant block updates and the neighbor updates they would cause.
        if (updated != state) {
            level.setBlockAndUpdate(pos, updated);
        }
    }

    private BlockState withPower(Level level, BlockPos pos, BlockState state) {
        return state.setValue(POWER, DimmerLight.power(level, pos, this.inverted));
    }
}
