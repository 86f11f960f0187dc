/*
 * Registers, on the client, the handler for the server's linker highlight payload under protocol
 * version "1", and passes the received lamp and switch links to the selection outline renderer.
 */
package com.talrovio.simplylightsmart.client;

import com.talrovio.simplylightsmart.network.LinkerHighlightsPayload;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@EventBusSubscriber(modid = "simply_light_smart", bus = EventBusSubscriber.Bus.MOD,
        value = Dist.CLIENT)
public final class SmartLinkerClientPayloads {
    private SmartLinkerClientPayloads() {}

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // The network callback defers the update with enqueueWork, so the outline's static list is
        // replaced on the main client thread and not while a frame is being drawn.
        event.registrar("1").playToClient(LinkerHighlightsPayload.TYPE,
                LinkerHighlightsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() ->
                        SmartLinkerSelectionOutline.setLinkedTargets(payload.links())));
    }
}
