/*
 * Server-to-client packet listing lamp/switch position pairs to highlight around the player's
 * smart linker. The wire form is a var-int count followed by each pair encoded by LINK_CODEC,
 * which writes the lamp position and then the switch position. The compact constructor keeps the
 * list as an unmodifiable copy whether the payload is built on the server or decoded.
 */
package com.talrovio.simplylightsmart.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record LinkerHighlightsPayload(List<LinkPair> links) implements CustomPacketPayload {
    /**
     * Field order matters: the lamp position is written and read before the switch position,
     * matching LinkPair's constructor.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, LinkPair> LINK_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, LinkPair::lamp,
            BlockPos.STREAM_CODEC, LinkPair::smartSwitch,
            LinkPair::new);

    public static final Type<LinkerHighlightsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("simply_light_smart", "linker_highlights"));

    public static final StreamCodec<RegistryFriendlyByteBuf, LinkerHighlightsPayload> STREAM_CODEC =
            StreamCodec.of((buffer, payload) -> {
                buffer.writeVarInt(payload.links.size());
                payload.links.forEach(link -> LINK_CODEC.encode(buffer, link));
            }, buffer -> {
                // Decoding caps the count at 4096, so a header claiming 10000 still reads only
                // 4096 pairs and presizes the list for at most that many.
                int size = Math.min(buffer.readVarInt(), 4096);
                List<LinkPair> links = new ArrayList<>(size);
                for (int index = 0; index < size; index++) {
                    links.add(LINK_CODEC.decode(buffer));
                }
                return new LinkerHighlightsPayload(links);
            });

    public LinkerHighlightsPayload {
        // List.copyOf rejects a null list or null elements and yields an immutable list, so later
        // changes to the caller's list do not reach the payload.
        links = List.copyOf(links);
    }

    @Override
    public Type<LinkerHighlightsPayload> type() {
        return TYPE;
    }

    public record LinkPair(BlockPos lamp, BlockPos smartSwitch) {
    }
}
