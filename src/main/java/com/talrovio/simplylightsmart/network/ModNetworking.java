/*
 * Registers the linker packets on the mod event bus under protocol version "1". Two
 * client-to-server requests are handled: one clears the held linker's selection, the other makes
 * the server compute link highlights and answer with LinkerHighlightsPayload. Each handler defers
 * its body with enqueueWork, so item and level reads happen on the server's main thread rather
 * than the network thread.
 */
package com.talrovio.simplylightsmart.network;

import com.talrovio.simplylightsmart.item.SmartLinkerItem;
import com.talrovio.simplylightsmart.smart.SmartLinkSavedData;
import com.talrovio.simplylightsmart.smart.SmartSwitchBlockEntity;
import com.talrovio.simplylightsmart.smart.SmartTargetAddress;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "simply_light_smart", bus = EventBusSubscriber.Bus.MOD)
public final class ModNetworking {
    private ModNetworking() {
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToServer(
                ClearLinkerSelectionPayload.TYPE,
                ClearLinkerSelectionPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Sneaking is read from the server's own player state, so the clear takes
                    // effect only while the server also sees the player crouching.
                    if (context.player() instanceof ServerPlayer player && player.isShiftKeyDown()) {
                        ItemStack stack = player.getMainHandItem();
                        // Only the main hand counts here, unlike the highlight request, which also
                        // checks the offhand. The action-bar message appears only when
                        // clearSelection reports true.
                        if (stack.getItem() instanceof SmartLinkerItem && SmartLinkerItem.clearSelection(stack)) {
                            player.displayClientMessage(
                                    Component.translatable("message.simply_light_smart.linker.selection_cleared"), true);
                        }
                    }
                }));
        registrar.playToServer(
                RequestLinkerHighlightsPayload.TYPE,
                RequestLinkerHighlightsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    if (context.player() instanceof ServerPlayer player) {
                        sendLinkerHighlights(player);
                    }
                }));

        // A dedicated server never handles this payload, it only needs it registered to send it.
        if (FMLEnvironment.dist == Dist.DEDICATED_SERVER) {
            registrar.playToClient(
                    LinkerHighlightsPayload.TYPE,
                    LinkerHighlightsPayload.STREAM_CODEC,
                    (payload, context) -> {
                    });
        }
    }

    /**
     * Builds the reply from the held linker's selected targets. Each target is resolved to a lamp
     * position, its owning switch is looked up in the level's saved link data and resolved too,
     * and the pair is kept only if both pass the dimension and distance filters.
     */
    private static void sendLinkerHighlights(ServerPlayer player) {
        // The main hand wins when both hands hold a linker; otherwise the offhand is used, and
        // EMPTY means neither hand has one.
        ItemStack held = player.getMainHandItem().getItem() instanceof SmartLinkerItem
                ? player.getMainHandItem()
                : player.getOffhandItem().getItem() instanceof SmartLinkerItem ? player.getOffhandItem() : ItemStack.EMPTY;
        if (held.isEmpty()) {
            // With no linker held nothing is sent at all, which differs from the empty-selection
            // case below.
            return;
        }

        ServerLevel level = player.serverLevel();
        List<SmartTargetAddress> selection = SmartLinkerItem.selectedTargetsWithAddresses(held);
        if (selection.isEmpty()) {
            // An empty selection still gets an explicit empty payload instead of silence.
            PacketDistributor.sendToPlayer(player, new LinkerHighlightsPayload(List.of()));
            return;
        }

        SmartLinkSavedData links = SmartLinkSavedData.get(level);
        List<LinkerHighlightsPayload.LinkPair> highlights = new ArrayList<>();
        for (SmartTargetAddress target : selection) {
            GlobalPos resolvedLamp = target.resolve(level).orElse(null);
            // Targets that fail to resolve or lie in a dimension other than the player's are
            // skipped.
            if (resolvedLamp == null || !resolvedLamp.dimension().equals(level.dimension())) {
                continue;
            }

            SmartTargetAddress owner = links.ownerOf(target).orElse(null);
            // A target with no recorded owner, or whose owner no longer resolves, leaves
            // resolvedSwitch null and is skipped on the next check.
            GlobalPos resolvedSwitch = owner == null ? null : owner.resolve(level).orElse(null);
            if (resolvedSwitch == null || !resolvedSwitch.dimension().equals(resolvedLamp.dimension())) {
                continue;
            }

            double distanceSquared = SmartSwitchBlockEntity.distanceSquared(level, resolvedLamp.pos(), resolvedSwitch.pos());
            // 14400 is 120 squared, so pairs whose distance is under 120 pass without taking a
            // square root; a pair 130 apart (16900 squared) is left out.
            if (distanceSquared < 14400.0) {
                highlights.add(new LinkerHighlightsPayload.LinkPair(resolvedLamp.pos(), resolvedSwitch.pos()));
            }
        }

        // The list may end up empty if every selected target was filtered out.
        PacketDistributor.sendToPlayer(player, new LinkerHighlightsPayload(highlights));
    }
}
