/*
 * Makes a dimmer panel of configurable thickness that covers one whole face of its block, with a
 * fixed color. Placement picks a facing and waterlogging, then applies power through the inherited
 * withPower helper.
 */
package com.talrovio.simplylightsmart.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.Fluids;

public final class DimmerThinLamp extends AbstractDimmerRotatableLamp {
    private final DyeColor color;

    public DimmerThinLamp(double thickness, DyeColor color, boolean inverted) {
        super(BlockBehaviour.Properties.of().strength(1.0f), 15, inverted);
        this.color = color;
        // Thickness is in sixteenths of a block; with 2, UP is a 16×2×16 plate on the floor, and
        // each other facing mirrors that plate onto the opposite face.
        this.UP = Block.box(0.0, 0.0, 0.0, 16.0, thickness, 16.0);
        this.DOWN = Block.box(0.0, 16.0 - thickness, 0.0, 16.0, 16.0, 16.0);
        this.EAST = Block.box(0.0, 0.0, 0.0, thickness, 16.0, 16.0);
        this.WEST = Block.box(16.0 - thickness, 0.0, 0.0, 16.0, 16.0, 16.0);
        this.NORTH = Block.box(0.0, 0.0, 16.0 - thickness, 16.0, 16.0, 16.0);
        this.SOUTH = Block.box(0.0, 0.0, 0.0, 16.0, 16.0, thickness);
    }

    public DyeColor color() {
        return this.color;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // This is the block whose face was clicked, i.e. the block the new lamp is placed against.
        BlockPos adjacentPos = context.getClickedPos().relative(context.getClickedFace().getOpposite());
        boolean waterlogged = context.getLevel().getFluidState(context.getClickedPos()).getType() == Fluids.WATER;
        BlockState state;
        // A player who is not crouching and places against another thin lamp copies its facing, so
        // panels continue in the same plane; crouching, or placement with no player, uses the
        // clicked face instead.
        if (context.getPlayer() != null && !context.getPlayer().isCrouching() && context.getLevel().getBlockState(adjacentPos).getBlock() instanceof DimmerThinLamp) {
            state = defaultBlockState()
                    .setValue(BlockStateProperties.WATERLOGGED, waterlogged)
                    .setValue(BlockStateProperties.FACING, context.getLevel().getBlockState(adjacentPos).getValue(BlockStateProperties.FACING));
        } else {
            state = defaultBlockState()
                    .setValue(BlockStateProperties.FACING, context.getClickedFace())
                    .setValue(BlockStateProperties.WATERLOGGED, waterlogged);
        }
        // Power is applied last, after facing and waterlogging have been settled.
        return withPower(state, context.getLevel(), context.getClickedPos());
    }
}
