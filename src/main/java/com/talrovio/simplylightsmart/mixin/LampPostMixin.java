/*
 * Mixin on LampPost that adds the smart properties, sets their defaults after construction, and
 * reads light from SMART_POWER only on the TOP segment of a post. After LampPost's own setPlacedBy
 * finishes, OriginalLightAdapter.refreshLocal re-evaluates the placed position, so a newly built
 * column gets its smart state right away.
 */
package com.talrovio.simplylightsmart.mixin;

import com.flanks255.simplylight.blocks.LampPost;
import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Emits smart light only from the top segment of a lamp post. */
@Mixin(value = LampPost.class, remap = false)
abstract class LampPostMixin {

    @Inject(method = "createBlockStateDefinition", at = @At("TAIL"))
    private void simplyLightSmart$addSmartPower(
            StateDefinition.Builder<Block, BlockState> builder,
            CallbackInfo callback
    ) {
        // Added after LampPost's own properties, including POSITION, which the light override
        // reads.
        builder.add(OriginalLightAdapter.SMART_POWER, OriginalLightAdapter.SMART_MODE);
    }

    @Inject(method = "<init>", at = @At("TAIL"))
    private void simplyLightSmart$setNativeSmartDefaults(CallbackInfo callback) {
        var self = (Block) (Object) this;
        var adapter = (BlockDefaultStateInvoker) self;
        // The default state is rebuilt from the block's current default, so LampPost's own default
        // values are kept.
        adapter.simplyLightSmart$registerDefaultState(
                OriginalLightAdapter.applyNativeDefaults(self.defaultBlockState())
        );
    }

    /**
     * Targets the lambda named lambda$new$3. Only states with smart power are overridden, and the
     * rest keep LampPost's native light value.
     */
    @Inject(method = "lambda$new$3", at = @At("HEAD"), cancellable = true)
    private static void simplyLightSmart$readSmartPower(BlockState state, CallbackInfoReturnable<Integer> callback) {
        if (OriginalLightAdapter.hasSmartPower(state)) {
            // Only the top segment gives off light. For example, a segment whose SMART_POWER is 12
            // returns 12 at TOP and 0 at any other position.
            callback.setReturnValue(state.getValue(LampPost.POSITION) == LampPost.Position.TOP
                    ? state.getValue(OriginalLightAdapter.SMART_POWER)
                    : 0);
        }
    }

    /**
     * Injected at TAIL so the refresh sees the blocks LampPost places itself. It runs on both
     * client and server levels.
     */
    @Inject(method = "setPlacedBy", at = @At("TAIL"))
    private void simplyLightSmart$syncPlacedColumn(
            Level level,
            BlockPos pos,
            BlockState state,
            LivingEntity placer,
            ItemStack stack,
            CallbackInfo callback
    ) {
        OriginalLightAdapter.refreshLocal(level, pos);
    }
}
