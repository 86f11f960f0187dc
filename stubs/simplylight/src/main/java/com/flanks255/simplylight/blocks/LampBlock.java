// Stand-in for Simply Light: the illuminant block, switched by redstone.
package com.flanks255.simplylight.blocks;

import java.util.function.IntPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

public class LampBlock extends Block {
    public static final BooleanProperty ON = BooleanProperty.create("on");
    /** A Default lamp is lit while unpowered; the others are lit while powered. */
    public boolean Default;
    // Constructor-time lambdas are numbered in source order: this is lambda$new$0, the light level lambda$new$1.
    private final IntPredicate litAt = signal -> Default == (signal == 0);

    public LampBlock(boolean isDefault) {
        super(Properties.of().strength(1f).lightLevel(state -> state.getValue(ON) ? 15 : 0));
        Default = isDefault;
        registerDefaultState(defaultBlockState().setValue(ON, isDefault));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ON);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(ON, litAt.test(context.getLevel().getBestNeighborSignal(context.getClickedPos())));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos from, boolean moving) {
        boolean on = litAt.test(level.getBestNeighborSignal(pos));
        if (!level.isClientSide() && state.getValue(ON) != on) {
            level.setBlockAndUpdate(pos, state.setValue(ON, on));
        }
    }
}
