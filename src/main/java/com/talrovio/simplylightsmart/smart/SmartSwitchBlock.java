package com.talrovio.simplylightsmart.smart;

import com.talrovio.simplylightsmart.original.DeferredLightWork;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Holds a SmartSwitchBlockEntity, which reads the neighbouring redstone and drives its linked lights. */
public final class SmartSwitchBlock extends Block implements EntityBlock {

    public SmartSwitchBlock(Properties properties) {
        super(properties);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmartSwitchBlockEntity(pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean moving) {
        // The signal is read on a later tick, after the current block update has finished.
        if (level instanceof ServerLevel serverLevel && level.getBlockEntity(pos) instanceof SmartSwitchBlockEntity switchEntity) {
            DeferredLightWork.enqueueSwitchRefresh(serverLevel, pos, switchEntity);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a real block change drops the links; the block entity is still in place here.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SmartSwitchBlockEntity switchEntity) {
            switchEntity.clearLinks();
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
