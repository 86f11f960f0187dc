/*
 * Mixin on EdgeLight that adds the SMART_POWER and SMART_MODE properties to its state definition,
 * resets its default state through OriginalLightAdapter once the constructor finishes, and
 * overrides the state-to-light lambda when a state has smart power. The state definition is built
 * inside the block's constructor, so both properties already exist when the TAIL of the
 * constructor applies their defaults.
 */
package com.talrovio.simplylightsmart.mixin;

import com.flanks255.simplylight.blocks.EdgeLight;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Keeps Edge Light native behavior while contributing the local smart-signal input. */
@Mixin(value = EdgeLight.class, remap = false)
abstract class EdgeLightMixin {

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void simplyLightSmart$addSmartPower(
            StateDefinition.Builder<Block, BlockState> builder,
            CallbackInfo callback
    ) {
        // Added at TAIL so EdgeLight's own properties are registered first. Without these two
        // properties, states could not hold the smart values that the other injections read.
        builder.add(OriginalLightAdapter.SMART_POWER, OriginalLightAdapter.SMART_MODE);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void simplyLightSmart$setNativeSmartDefaults(CallbackInfo callback) {
        // The double cast is needed because the mixin class is not a Block at compile time, though
        // at runtime this is the EdgeLight instance.
        var self = (Block) (Object) this;
        var adapter = (BlockDefaultStateInvoker) self;
        // The defaults are applied to the block's current default state, so EdgeLight's own
        // defaults are kept and only the smart properties are set.
        adapter.simplyLightSmart$registerDefaultState(
                OriginalLightAdapter.applyNativeDefaults(self.defaultBlockState())
        );
    }

    /**
     * Targets the lambda named lambda$new$0, which maps a BlockState to an Integer. When the state
     * has smart power, its SMART_POWER value is returned and the original body is skipped.
     * Otherwise the lambda runs unchanged.
     */
    @Inject(method = "lambda$new$0", at = @At("HEAD"), cancellable = true)
    private static void simplyLightSmart$readSmartPower(BlockState state, CallbackInfoReturnable<Integer> callback) {
        if (OriginalLightAdapter.hasSmartPower(state)) {
            callback.setReturnValue(state.getValue(OriginalLightAdapter.SMART_POWER));
        }
    }
}
