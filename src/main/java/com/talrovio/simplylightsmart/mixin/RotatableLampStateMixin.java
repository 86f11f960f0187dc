/*
 * Mixin on RotatableLamp that only adds SMART_POWER and SMART_MODE to its state definition and
 * sets their defaults through OriginalLightAdapter when the constructor finishes. Unlike the other
 * light mixins, it does not override a light-level lambda, so any use of smart power by these
 * lamps depends on other code.
 */
package com.talrovio.simplylightsmart.mixin;

import com.flanks255.simplylight.blocks.RotatableLamp;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Adds the smart power state and its defaults to rotatable lamps. */
@Mixin(value = RotatableLamp.class, remap = false)
abstract class RotatableLampStateMixin {

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void simplyLightSmart$addSmartPower(
            StateDefinition.Builder<Block, BlockState> builder,
            CallbackInfo callback
    ) {
        // Without these properties, applyNativeDefaults and the adapter's checks would find no
        // smart values on these states.
        builder.add(OriginalLightAdapter.SMART_POWER, OriginalLightAdapter.SMART_MODE);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void simplyLightSmart$setNativeSmartDefaults(CallbackInfo callback) {
        var self = (Block) (Object) this;
        var adapter = (BlockDefaultStateInvoker) self;
        // The defaults are applied to the current default state, so RotatableLamp's own default
        // values, such as its facing, stay as they were.
        adapter.simplyLightSmart$registerDefaultState(
                OriginalLightAdapter.applyNativeDefaults(self.defaultBlockState())
        );
    }
}
