/*
 * Empty client-to-server packet that asks the server to send back highlight pairs for the linker
 * in the player's hands. It carries no data, so its unit codec writes nothing and decodes to one
 * shared instance.
 */
package com.talrovio.simplylightsmart.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RequestLinkerHighlightsPayload() implements CustomPacketPayload {
    public static final Type<RequestLinkerHighlightsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("simply_light_smart", "request_linker_highlights"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RequestLinkerHighlightsPayload> STREAM_CODEC =
            StreamCodec.unit(new RequestLinkerHighlightsPayload());

    @Override
    public Type<RequestLinkerHighlightsPayload> type() {
        // The type id is the only thing that tells this request apart from the selection-clearing
        // payload.
        return TYPE;
    }
}
