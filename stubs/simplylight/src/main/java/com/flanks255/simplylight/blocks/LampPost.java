// Stand-in for Simply Light: the lamp post, a bottom, middle and top section; the top gives the light.
package com.flanks255.simplylight.blocks;

import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LampPost extends Block {
    public static final EnumProperty<Position> POSITION = EnumProperty.create("position", Position.class);
    private static final VoxelShape POLE = Block.box(6, 0, 6, 10, 16, 10);
    private static final VoxelShape LANTERN = Block.box(4, 0, 4, 12, 14, 12);
    // Constructor-time lambdas are numbered in source order: these are lambda$new$0-2, the light level lambda$new$3.
    private final List<Function<BlockState, BlockState>> upperSections =
            List.of(state -> state.setValue(POSITION, Position.MIDDLE), state -> state.setValue(POSITION, Position.TOP));
    private final Predicate<BlockState> free = state -> state.isAir();

    public LampPost() {
        super(Properties.of().strength(1f).lightLevel(state -> state.getValue(POSITION) == Position.TOP ? 15 : 0));
        registerDefaultState(defaultBlockState().setValue(POSITION, Position.BOTTOM));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(POSITION);
    }

    /** Stacks the middle and top sections above the placed bottom, where there is room. */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        for (int i = 0; i < upperSections.size(); i++) {
            BlockPos at = pos.above(i + 1);
            if (!free.test(level.getBlockState(at))) {
                return;
            }
            level.setBlockAndUpdate(at, upperSections.get(i).apply(state));
        }
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(POSITION) == Position.TOP ? LANTERN : POLE;
    }

    public enum Position implements StringRepresentable {
        BOTTOM, MIDDLE, TOP;

        @Override
        public String getSerializedName() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
