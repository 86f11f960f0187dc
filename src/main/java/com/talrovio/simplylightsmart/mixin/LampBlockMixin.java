/*
 * Mixin on LampBlock that adds the smart properties to its state definition, sets their defaults
 * after construction, and reads light from SMART_POWER when it is present. While
 * OriginalLightAdapter reports a lamp as locally enabled, the native neighborChanged handling is
 * skipped. On a server, the position is instead queued with DeferredLightWork to be refreshed
 * later.
 */
package com.talrovio.simplylightsmart.mixin;

import com.flanks255.simplylight.blocks.LampBlock;
import com.talrovio.simplylightsmart.original.DeferredLightWork;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Adds the smart power state to lamps and takes over neighbor updates while smart control is enabled. */
@Mixin(value = LampBlock.class, remap = false)
abstract class LampBlockMixin {

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void simplyLightSmart$addSmartPower(
            StateDefinition.Builder<Block, BlockState> builder,
            CallbackInfo callback
    ) {
        // Registered after LampBlock's own properties, so applyNativeDefaults in the constructor
        // hook can find them on the default state.
        builder.add(OriginalLightAdapter.SMART_POWER, OriginalLightAdapter.SMART_MODE);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void simplyLightSmart$setNativeSmartDefaults(CallbackInfo callback) {
        // The cast through Object lets the mixin treat itself as the Block it is applied to, and
        // then as the invoker interface that same Block has.
        var self = (Block) (Object) this;
        var adapter = (BlockDefaultStateInvoker) self;
        adapter.simplyLightSmart$registerDefaultState(
                OriginalLightAdapter.applyNativeDefaults(self.defaultBlockState())
        );
    }

    /**
     * The lambda name lambda$new$1 differs from the other lights. The override applies only to
     * states with smart power, and all other states keep LampBlock's native value.
     */
    @Inject(method = "lambda$new$1", at = @At("HEAD"), cancellable = true)
    private static void simplyLightSmart$readSmartPower(BlockState state, CallbackInfoReturnable<Integer> callback) {
        if (OriginalLightAdapter.hasSmartPower(state)) {
            callback.setReturnValue(state.getValue(OriginalLightAdapter.SMART_POWER));
        }
    }

    /**
     * Runs at HEAD so it can stop LampBlock from recomputing its lit state from redstone, which
     * would overwrite the graduated smart power.
     */
    @Inject(method = "neighborChanged", at = @At("HEAD"), cancellable = true)
    private void simplyLightSmart$preserveGraduatedPower(
            BlockState state,
            Level level,
            BlockPos pos,
            Block block,
            BlockPos fromPos,
            boolean isMoving,
            CallbackInfo callback
    ) {
        if (OriginalLightAdapter.isLocallyEnabled(state)) {
            // Defer the reevaluation until the current block update has finished.
            if (level instanceof ServerLevel serverLevel) {
                // Only a ServerLevel can queue the refresh. On the client nothing is queued.
                DeferredLightWork.enqueuePositionRefresh(serverLevel, pos);
            }

            // The cancel sits outside the server check, so the native handling is skipped on both
            // sides whenever smart control is enabled.
            callback.cancel();
        }
    }
}
