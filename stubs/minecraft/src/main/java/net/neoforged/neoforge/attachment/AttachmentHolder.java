// Stand-in for NeoForge 21.1: the attachment map of a holder, saved per type id through each type's serializer.
package net.neoforged.neoforge.attachment;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public abstract class AttachmentHolder implements IAttachmentHolder {
    private final Map<AttachmentType<?>, Object> attachments = new IdentityHashMap<>();
    @Override public boolean hasData(AttachmentType<?> type) { return attachments.containsKey(type); }
    @Override @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) { return (T) attachments.computeIfAbsent(type, t -> type.defaultValue.get()); }
    @Override @SuppressWarnings("unchecked")
    public <T> T removeData(AttachmentType<T> type) { return (T) attachments.remove(type); }

    /** Null when nothing is saved. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public CompoundTag serializeAttachments(HolderLookup.Provider provider) {
        CompoundTag tag = new CompoundTag();
        attachments.forEach((type, value) -> {
            Tag saved = type.serializer == null ? null : ((IAttachmentSerializer) type.serializer).write(value, provider);
            if (saved != null) tag.put(NeoForgeRegistries.ATTACHMENT_TYPES.getKey(type).toString(), saved);
        });
        return tag.isEmpty() ? null : tag;
    }
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void deserializeAttachments(HolderLookup.Provider provider, CompoundTag tag) {
        for (String key : tag.getAllKeys()) {
            // Unknown attachment ids are skipped silently here; NeoForge logs them as errors
            // before skipping.
            AttachmentType<?> type = NeoForgeRegistries.ATTACHMENT_TYPES.get(ResourceLocation.tryParse(key));
            if (type != null && type.serializer != null) attachments.put(type, ((IAttachmentSerializer) type.serializer).read(this, tag.get(key), provider));
        }
    }
}
