/*
 * Holds the ordered, immutable list of targets picked with a linker, where toggling either removes
 * a target or appends it. It serializes through a codec that decodes entries either as full target
 * addresses or as plain global positions, and always encodes the full form. The network stream
 * codec is derived from that same codec.
 */
package com.talrovio.simplylightsmart.smart;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.GlobalPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

public record SmartLinkerSelection(List<SmartTargetAddress> targets) {
    public static final SmartLinkerSelection EMPTY = new SmartLinkerSelection(List.of());

    /**
     * Decoding tries the full address form first and falls back to a bare GlobalPos, wrapped with
     * an empty optional part; encoding always takes the left side.
     */
    private static final Codec<SmartTargetAddress> TARGET_CODEC = Codec.either(SmartTargetAddress.CODEC, GlobalPos.CODEC)
            .xmap(value -> value.map(address -> address,
                    legacy -> new SmartTargetAddress(legacy, Optional.empty())), Either::left);

    public static final Codec<SmartLinkerSelection> CODEC = TARGET_CODEC.listOf()
            .xmap(SmartLinkerSelection::new, SmartLinkerSelection::targets);
    public static final StreamCodec<RegistryFriendlyByteBuf, SmartLinkerSelection> STREAM_CODEC = ByteBufCodecs.fromCodecWithRegistries(CODEC);

    public SmartLinkerSelection {
        // Copying into an immutable list keeps callers from mutating the selection and rejects
        // null entries.
        targets = List.copyOf(targets);
    }

    public SmartLinkerSelection toggle(SmartTargetAddress target) {
        // Removes every equal entry, or appends at the end, so toggling A on [A, B] gives [B] and
        // toggling C gives [A, B, C].
        if (targets.contains(target)) {
            return new SmartLinkerSelection(targets.stream().filter(existing -> !existing.equals(target)).toList());
        }

        return new SmartLinkerSelection(Stream.concat(targets.stream(), Stream.of(target)).toList());
    }
}
