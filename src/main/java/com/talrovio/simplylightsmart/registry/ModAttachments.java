/*
 * Registers a chunk data attachment holding an OriginalLightChunkIndex, built empty through its
 * no-argument constructor when first requested and stored with the chunk through SERIALIZER.
 * register must be given the mod event bus so the deferred entry exists before
 * ORIGINAL_LIGHT_INDEX is used by the chunk events.
 */
package com.talrovio.simplylightsmart.registry;

import com.talrovio.simplylightsmart.original.OriginalLightChunkIndex;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ModAttachments {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
        DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "simply_light_smart");

    public static final DeferredHolder<AttachmentType<?>, AttachmentType<OriginalLightChunkIndex>> ORIGINAL_LIGHT_INDEX =
        ATTACHMENTS.register("original_light_index",
            () -> AttachmentType.builder(OriginalLightChunkIndex::new)
                .serialize(OriginalLightChunkIndex.SERIALIZER)
                .build());

    private ModAttachments() {
    }

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }
}
