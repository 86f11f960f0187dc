/*
 * Shared dimmer-light behavior that turns either a linked smart switch's signal or plain redstone
 * into a 0–15 POWER value. On the server, a light's address is looked up in SmartLinkSavedData. If
 * it has an owner switch whose chunk is loaded, that switch's signal is used. A linked light with
 * an unreachable switch reads 0, and unlinked lights fall back to the strongest neighbor redstone
 * signal. removeTarget deletes the link from the saved data and, if the owning switch is loaded,
 * tells it to forget the light too.
 */
package com.talrovio.simplylightsmart.block;

import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public interface DimmerLight {
    IntegerProperty POWER = BlockStateProperties.POWER;

    void refreshPower(Level level, BlockPos pos, BlockState state);

    /**
     * Example: a signal of 4 gives 11 for a normal light and 4 for an inverted one; no signal
     * gives 15 and 0.
     */
    static int power(Level level, BlockPos pos, boolean inverted) {
        int signal = remoteSignal(level, pos);
        return inverted ? signal : 15 - signal;
    }

    static void removeTarget(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) return;
        SmartLinkSavedData.get(serverLevel).removeTarget(SmartSwitchBlockEntity.address(serverLevel, pos))
                .flatMap(owner -> owner.resolve(serverLevel))
                .ifPresent(owner -> {
                    ServerLevel ownerLevel = serverLevel.getServer().getLevel(owner.dimension());
                    // The saved link is already gone at this point; an unloaded switch simply
                    // keeps its stale entry until told otherwise.
                    if (ownerLevel == null || !ownerLevel.hasChunkAt(owner.pos())) return;
                    BlockEntity be = ownerLevel.getBlockEntity(owner.pos());
                    if (be instanceof SmartSwitchBlockEntity smart) {
                        smart.forgetTarget(SmartSwitchBlockEntity.address(serverLevel, pos));
                    }
                });
    }

    private static int remoteSignal(Level level, BlockPos pos) {
        if (!(level instanceof ServerLevel serverLevel)) {
            // Clients have no saved link data, so they use redstone alone.
            return level.getBestNeighborSignal(pos);
        }
        return SmartLinkSavedData.get(serverLevel).ownerOf(SmartSwitchBlockEntity.address(serverLevel, pos))
                .flatMap(owner -> owner.resolve(serverLevel))
                .flatMap(owner -> {
                    ServerLevel ownerLevel = serverLevel.getServer().getLevel(owner.dimension());
                    // Returning empty here sends control to the fallback below, which then yields
                    // 0 because the link still exists.
                    if (ownerLevel == null || !ownerLevel.hasChunkAt(owner.pos())) return Optional.empty();
                    BlockEntity be = ownerLevel.getBlockEntity(owner.pos());
                    return be instanceof SmartSwitchBlockEntity smart ? Optional.of(smart.signal()) : Optional.empty();
                })
                // A linked light whose switch is unavailable reads 0; unlinked lights use redstone.
                .orElseGet(() -> SmartLinkSavedData.get(serverLevel).ownerOf(SmartSwitchBlockEntity.address(serverLevel, pos)).isPresent() ? 0 : level.getBestNeighborSignal(pos));
    }
}
