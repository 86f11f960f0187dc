// Stand-in for Simply Light: the rod lamp; the mod's mixin adds its state properties and reads its light level.
package com.flanks255.simplylight.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

public class RodLamp extends Block {
    public RodLamp() {
        super(Properties.of().strength(1f).lightLevel(state -> 15));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { }
}
