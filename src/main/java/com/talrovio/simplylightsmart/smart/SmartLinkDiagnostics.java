/*
 * Builds chat reports that let a player inspect smart-link state at a clicked block. Clicking a
 * smart switch reports its signal, its address and each linked target. For each target it shows
 * the target's live state and which switch the saved index records as its owner. Clicking a
 * supported light reports its control block, address, owning switch and the signal and emission it
 * should have. The methods resolve addresses, then levels, then chunks, and return at the first
 * step that fails. Owner and target chunks are inspected only if they are already loaded.
 */
package com.talrovio.simplylightsmart.smart;

import com.talrovio.simplylightsmart.original.OriginalLightAdapter;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class SmartLinkDiagnostics {
    private SmartLinkDiagnostics() {
    }

    /**
     * Dispatches on the clicked block: a SmartSwitchBlock gets the switch report, a block
     * OriginalLightAdapter does not enable gets a red not-supported line, and anything else is
     * reported as a light.
     */
    public static void sendReport(ServerPlayer player, ServerLevel level, BlockPos clickedPos) {
        BlockState clickedState = level.getBlockState(clickedPos);
        if (clickedState.getBlock() instanceof SmartSwitchBlock) {
            sendSwitchReport(player, level, clickedPos);
        } else if (!OriginalLightAdapter.isLocallyEnabled(clickedState)) {
            player.sendSystemMessage(Component
                    .translatable("message.simply_light_smart.debugger.not_supported", blockName(clickedState))
                    .withStyle(ChatFormatting.RED));
        } else {
            // The light report is about the control position, which can differ from the clicked
            // block, so every later state, address and signal reading uses controlPos.
            BlockPos controlPos = OriginalLightAdapter.controlPosition(clickedPos, clickedState);
            BlockState controlState = level.getBlockState(controlPos);
            // This address is the key used to look up the light in the saved link index.
            SmartTargetAddress target = SmartSwitchBlockEntity.address(level, controlPos);
            SmartLinkSavedData links = SmartLinkSavedData.get(level);
            Optional<SmartTargetAddress> owner = links.ownerOfReadOnly(target);
            int localSignal = level.getBestNeighborSignal(controlPos);
            // A linked light follows its owner switch's stored signal instead of local redstone;
            // e.g. local 3 with an owner at signal 15 gives 15, and no owner keeps 3.
            int effectiveSignal = owner.map(links::signalOfReadOnly).orElse(localSignal);
            // The expected emission is derived from the effective signal, so it can be compared
            // against the power shown on the next lines.
            int expectedEmission = OriginalLightAdapter.emissionForSignal(controlState, effectiveSignal);

            player.sendSystemMessage(Component
                    .translatable("message.simply_light_smart.debugger.header", blockName(controlState),
                            controlPos.toShortString())
                    .withStyle(ChatFormatting.GOLD));
            // Shows the stored smart mode and power from the control state beside the raw
            // neighbour redstone signal at the control position.
            player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.light_state",
                    controlState.getValue(OriginalLightAdapter.SMART_MODE).getSerializedName(),
                    controlState.getValue(OriginalLightAdapter.SMART_POWER),
                    localSignal));
            player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.address",
                    describeAddress(target)).withStyle(ChatFormatting.DARK_AQUA));

            if (owner.isEmpty()) {
                player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.link.none")
                        .withStyle(ChatFormatting.GREEN));
            } else {
                SmartTargetAddress switchAddress = owner.get();
                player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.link.owner",
                        describeAddress(switchAddress), links.signalOfReadOnly(switchAddress))
                        .withStyle(ChatFormatting.YELLOW));
                // Checks whether the owner named by the index is really a loaded switch that still
                // lists this light.
                OwnerStatus ownerStatus = ownerStatus(level, switchAddress, target);
                player.sendSystemMessage(ownerStatus.status());
                // This second line exists only when the owner was a loaded switch.
                ownerStatus.targetListStatus().ifPresent(player::sendSystemMessage);
            }

            player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.effective_signal",
                    effectiveSignal, expectedEmission).withStyle(ChatFormatting.AQUA));
        }
    }

    /**
     * Reports a switch's own data; if the block entity at pos is not a SmartSwitchBlockEntity,
     * only a red missing line is sent.
     */
    private static void sendSwitchReport(ServerPlayer player, ServerLevel level, BlockPos pos) {
        BlockEntity entity = level.getBlockEntity(pos);
        if (!(entity instanceof SmartSwitchBlockEntity switchEntity)) {
            player.sendSystemMessage(Component
                    .translatable("message.simply_light_smart.debugger.switch.missing", pos.toShortString())
                    .withStyle(ChatFormatting.RED));
        } else {
            // The switch's address is computed the same way as a light's, so it can be compared
            // with owners recorded in the index.
            SmartTargetAddress switchAddress = SmartSwitchBlockEntity.address(level, pos);
            SmartLinkSavedData links = SmartLinkSavedData.get(level);
            player.sendSystemMessage(Component
                    .translatable("message.simply_light_smart.debugger.switch.header", pos.toShortString())
                    .withStyle(ChatFormatting.GOLD));
            player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.switch.state",
                    switchEntity.signal(), switchEntity.linkedTargets().size())
                    .withStyle(ChatFormatting.AQUA));
            player.sendSystemMessage(Component.translatable("message.simply_light_smart.debugger.address",
                    describeAddress(switchAddress)).withStyle(ChatFormatting.DARK_AQUA));

            // Targets are numbered from 1 in the order linkedTargets yields them. Each gets an
            // address line and a status line that combines live world state with the index entry.
            int targetNumber = 1;
            for (SmartTargetAddress target : switchEntity.linkedTargets()) {
                player.sendSystemMessage(Component
                        .translatable("message.simply_light_smart.debugger.switch.target", targetNumber++,
                                describeAddress(target))
                        .withStyle(ChatFormatting.YELLOW));
                player.sendSystemMessage(Component
                        .translatable("message.simply_light_smart.debugger.switch.target_status",
                                targetStatus(level, target), indexStatus(links, target, switchAddress))
                        .withStyle(ChatFormatting.GRAY));
            }
        }
    }

    /**
     * Follows the owner address to a live block entity. An unresolved address or an unknown
     * dimension gives unresolved, and an unloaded chunk gives unloaded. Any other block entity at
     * that position gives stale. Only a loaded switch adds the target-listed line.
     */
    private static OwnerStatus ownerStatus(
            ServerLevel sourceLevel,
            SmartTargetAddress owner,
            SmartTargetAddress target
    ) {
        Optional<GlobalPos> resolved = owner.resolve(sourceLevel);
        if (resolved.isEmpty()) {
            return OwnerStatus.of(Component.translatable("message.simply_light_smart.debugger.owner.unresolved")
                    .withStyle(ChatFormatting.RED));
        } else {
            GlobalPos ownerPos = resolved.get();
            // The resolved dimension can differ from the level the light is in, so the owner's own
            // level is fetched from the server.
            ServerLevel ownerLevel = sourceLevel.getServer().getLevel(ownerPos.dimension());
            if (ownerLevel == null) {
                return OwnerStatus.of(Component.translatable("message.simply_light_smart.debugger.owner.unresolved")
                        .withStyle(ChatFormatting.RED));
            } else {
                // Shifting block coordinates right by 4 gives chunk coordinates, e.g. x -17 gives
                // chunk -2; getChunkNow returns null instead of loading the chunk.
                LevelChunk ownerChunk = ownerLevel.getChunkSource().getChunkNow(
                        ownerPos.pos().getX() >> 4, ownerPos.pos().getZ() >> 4);
                if (ownerChunk == null) {
                    return OwnerStatus.of(Component.translatable("message.simply_light_smart.debugger.owner.unloaded")
                            .withStyle(ChatFormatting.GRAY));
                } else {
                    BlockEntity ownerEntity = ownerChunk.getBlockEntity(ownerPos.pos());
                    if (ownerEntity instanceof SmartSwitchBlockEntity switchEntity) {
                        // Green when the switch's list contains this light; red when the index
                        // names this switch as owner but the switch does not list the light.
                        Component targetListStatus = Component.translatable(switchEntity.linkedTargets().contains(target)
                                        ? "message.simply_light_smart.debugger.owner.target_listed"
                                        : "message.simply_light_smart.debugger.owner.target_missing")
                                .withStyle(switchEntity.linkedTargets().contains(target)
                                        ? ChatFormatting.GREEN
                                        : ChatFormatting.RED);
                        // Shows the owner switch's own signal and target count.
                        return new OwnerStatus(Component.translatable("message.simply_light_smart.debugger.owner.loaded",
                                switchEntity.signal(), switchEntity.linkedTargets().size())
                                .withStyle(ChatFormatting.GREEN), Optional.of(targetListStatus));
                    } else {
                        return OwnerStatus.of(Component.translatable("message.simply_light_smart.debugger.owner.stale")
                                .withStyle(ChatFormatting.RED));
                    }
                }
            }
        }
    }

    /**
     * Uses the same resolve, level and loaded-chunk steps as ownerStatus. It then checks that the
     * block there is still a valid target and that its current address equals the stored one.
     */
    private static Component targetStatus(ServerLevel sourceLevel, SmartTargetAddress target) {
        Optional<GlobalPos> resolved = target.resolve(sourceLevel);
        if (resolved.isEmpty()) {
            return Component.translatable("message.simply_light_smart.debugger.target.unresolved")
                    .withStyle(ChatFormatting.RED);
        } else {
            GlobalPos targetPos = resolved.get();
            ServerLevel targetLevel = sourceLevel.getServer().getLevel(targetPos.dimension());
            if (targetLevel == null) {
                return Component.translatable("message.simply_light_smart.debugger.target.unresolved")
                        .withStyle(ChatFormatting.RED);
            } else {
                LevelChunk targetChunk = targetLevel.getChunkSource().getChunkNow(
                        targetPos.pos().getX() >> 4, targetPos.pos().getZ() >> 4);
                if (targetChunk == null) {
                    return Component.translatable("message.simply_light_smart.debugger.target.unloaded",
                                    describeGlobalPos(targetPos))
                            .withStyle(ChatFormatting.GRAY);
                } else {
                    // The address is recomputed from the resolved position so that a stored
                    // address that no longer matches the block reports as a mismatch.
                    SmartTargetAddress current = SmartSwitchBlockEntity.address(targetLevel, targetPos.pos());
                    if (!OriginalLightAdapter.isValidTarget(targetLevel, targetPos.pos())) {
                        return Component.translatable("message.simply_light_smart.debugger.target.invalid",
                                        describeGlobalPos(targetPos), describeAddress(current))
                                .withStyle(ChatFormatting.RED);
                    } else {
                        // Both the message key and the colour depend on whether the stored and
                        // current addresses are equal.
                        return Component.translatable(target.equals(current)
                                        ? "message.simply_light_smart.debugger.target.resolved_match"
                                        : "message.simply_light_smart.debugger.target.resolved_mismatch",
                                describeGlobalPos(targetPos), describeAddress(current))
                                .withStyle(target.equals(current) ? ChatFormatting.GREEN : ChatFormatting.RED);
                    }
                }
            }
        }
    }

    /**
     * Cross-checks the saved index for one target. It returns missing when no owner is recorded
     * and owned when this switch is the recorded owner. Otherwise it returns other, which names
     * the conflicting owner's address.
     */
    private static Component indexStatus(
            SmartLinkSavedData links,
            SmartTargetAddress target,
            SmartTargetAddress switchAddress
    ) {
        Optional<SmartTargetAddress> owner = links.ownerOfReadOnly(target);
        if (owner.isEmpty()) {
            return Component.translatable("message.simply_light_smart.debugger.index.missing")
                    .withStyle(ChatFormatting.RED);
        } else {
            return owner.get().equals(switchAddress)
                    ? Component.translatable("message.simply_light_smart.debugger.index.owned")
                    .withStyle(ChatFormatting.GREEN)
                    : Component.translatable("message.simply_light_smart.debugger.index.other",
                            describeAddress(owner.get()))
                    .withStyle(ChatFormatting.RED);
        }
    }

    /**
     * Uses the block's registry id, in namespace:path form, as its name in messages.
     */
    private static String blockName(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }

    /**
     * Always prints the fallback dimension and position. When a Sable sub-level reference is
     * present, its id and local position are appended in brackets, as in "dim @ 1, 64, 2 [Sable id
     * / 0, 1, 0]".
     */
    private static String describeAddress(SmartTargetAddress address) {
        String fallback = address.fallback().dimension().location()
                + " @ "
                + address.fallback().pos().toShortString();
        return address.subLevel()
                .map(reference -> fallback + " [Sable " + reference.id() + " / "
                        + reference.localPos().toShortString() + "]")
                .orElse(fallback);
    }

    private static String describeGlobalPos(GlobalPos position) {
        return position.dimension().location() + " @ " + position.pos().toShortString();
    }

    /**
     * Pairs the main owner line with an optional second line; of leaves the second line empty,
     * which every outcome except a loaded switch uses.
     */
    private record OwnerStatus(Component status, Optional<Component> targetListStatus) {
        private static OwnerStatus of(Component status) {
            return new OwnerStatus(status, Optional.empty());
        }
    }
}
