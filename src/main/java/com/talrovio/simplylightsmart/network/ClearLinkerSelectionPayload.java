/*
 * Empty client-to-server packet that asks the server to clear the selection on the smart linker
 * the player holds. The unit codec writes no bytes and always decodes to one shared instance, so
 * only the type id travels.
 */
package com.talrovio.simplylightsmart.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClearLinkerSelectionPayload() implements CustomPacketPayload {
    public static final Type<ClearLinkerSelectionPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("simply_light_smart", "clear_linker_selection"));

    /**
     * Reading needs no buffer data because the record has no fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ClearLinkerSelectionPayload> STREAM_CODEC =
            StreamCodec.unit(new ClearLinkerSelectionPayload());

    @Override
    public Type<ClearLinkerSelectionPayload> type() {
        return TYPE;
    }
}
