// Stand-in for Simply Light: a lamp mounted on a face (FACING points away from it).
package com.flanks255.simplylight.blocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class RotatableLamp extends Block {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    private final double width;
    private final double depth;

    /** width across the mounting face and depth out of it, in sixteenths of a block. */
    public RotatableLamp(double width, double depth) {
        super(Properties.of().strength(1f).lightLevel(state -> 15));
        this.width = width;
        this.depth = depth;
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        double a = (16 - width) / 2, b = a + width, d = depth;
        return switch (state.getValue(FACING)) {
            case UP -> Block.box(a, 0, a, b, d, b);
            case DOWN -> Block.box(a, 16 - d, a, b, 16, b);
            case NORTH -> Block.box(a, a, 16 - d, b, b, 16);
            case SOUTH -> Block.box(a, a, 0, b, b, d);
            case WEST -> Block.box(16 - d, a, a, 16, b, b);
            case EAST -> Block.box(0, a, a, d, b, b);
        };
    }
}
