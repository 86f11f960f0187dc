/*
 * A face-mounted dimmer light whose POWER, 0 to 15, is recomputed from DimmerLight.power for its
 * position at placement, after it is placed, and on every neighbour change. The light level scales
 * with POWER, and the inverted flag picks how the signal is read. Subclasses fill in one collision
 * shape per facing. Removing the block for a different one drops its link entry, while POWER-only
 * state changes keep it.
 */
package com.talrovio.simplylightsmart.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A dimmer light mounted on a face. FACING points away from the face it is mounted on, and the
 * subclasses assign one shape per facing.
 */
public abstract class AbstractDimmerRotatableLamp extends Block implements DimmerLight {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty WATERLOGGED = BlockStateProperties.WATERLOGGED;

    /**
     * These six fields start out null; a subclass must set each one, since getShape returns the
     * field for the current facing as it is.
     */
    protected VoxelShape UP;
    protected VoxelShape DOWN;
    protected VoxelShape NORTH;
    protected VoxelShape SOUTH;
    protected VoxelShape EAST;
    protected VoxelShape WEST;
    private final boolean inverted;

    /**
     * The light function reads POWER from each state, so the emission is POWER * lightLevel / 15
     * with integer division; for example, lightLevel 10 and POWER 9 give 90 / 15 = 6.
     */
    protected AbstractDimmerRotatableLamp(BlockBehaviour.Properties properties, int lightLevel, boolean inverted) {
        // The light level at full power is scaled by POWER, 0-15.
        super(properties.lightLevel(state -> state.getValue(POWER) * lightLevel / 15));
        this.inverted = inverted;
        // Matches what power() gives with no signal: 15 normally, 0 when inverted.
        this.registerDefaultState(this.defaultBlockState()
                .setValue(FACING, Direction.UP)
                .setValue(WATERLOGGED, false)
                .setValue(POWER, inverted ? 0 : 15));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, WATERLOGGED, POWER);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The switch covers all six Direction values, so it needs no default branch.
        return switch (state.getValue(FACING)) {
            case UP -> UP;
            case DOWN -> DOWN;
            case NORTH -> NORTH;
            case SOUTH -> SOUTH;
            case EAST -> EAST;
            case WEST -> WEST;
        };
    }

    @Override
    protected FluidState getFluidState(BlockState state) {
        // Waterlogged states report a still water source, so the block behaves as holding water.
        return state.getValue(WATERLOGGED) ? Fluids.WATER.getSource(false) : super.getFluidState(state);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getType equals Fluids.WATER only for a water source, so flowing water at the spot does
        // not waterlog the lamp.
        boolean waterlogged = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        // FACING is the clicked face, so placing on top of a block gives UP. POWER is computed
        // here for the target position before the block exists there.
        return withPower(defaultBlockState()
                .setValue(FACING, context.getClickedFace())
                .setValue(WATERLOGGED, waterlogged), context.getLevel(), context.getClickedPos());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        // Power is computed again once the block is actually in the world.
        refreshPower(level, pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos neighbor, boolean moving) {
        refreshPower(level, pos, state);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a real block change drops the link; POWER updates keep it.
        if (!state.is(newState.getBlock())) {
            // Removal of a real block drops this position's link in DimmerLight.
            DimmerLight.removeTarget(level, pos);
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    @Override
    public void refreshPower(Level level, BlockPos pos, BlockState state) {
        BlockState updated = withPower(state, level, pos);
        // setValue returns the same instance when POWER is unchanged, so this reference check
        // skips a block update on neighbour changes that do not alter the power.
        if (updated != state) {
            level.setBlockAndUpdate(pos, updated);
        }
    }

    protected BlockState withPower(BlockState state, Level level, BlockPos pos) {
        // The inverted flag is fixed at construction and passed through unchanged.
        return state.setValue(POWER, DimmerLight.power(level, pos, this.inverted));
    }
}
