/*
 * Mixin invoker that lets the light mixins call Block's protected registerDefaultState on the
 * block being built, so they can replace its default state after construction.
 */
package com.talrovio.simplylightsmart.mixin;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

/** Exposes Block's protected default-state setter. */
@Mixin(Block.class)
public interface BlockDefaultStateInvoker {

    @Invoker("registerDefaultState")
    void simplyLightSmart$registerDefaultState(BlockState state);
}
