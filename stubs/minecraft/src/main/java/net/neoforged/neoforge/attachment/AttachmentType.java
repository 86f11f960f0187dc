// Stand-in for NeoForge 21.1: data attachment types (a default value and an optional serializer).
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

/**
 * Only a default value and a serializer are kept; NeoForge's copy-on-death and copy handlers are
 * absent.
 */
public final class AttachmentType<T> {
    final Supplier<T> defaultValue;
    final IAttachmentSerializer<?, T> serializer;
    private AttachmentType(Builder<T> builder) {
        defaultValue = builder.defaultValue;
        serializer = builder.serializer;
    }
    public static <T> Builder<T> builder(Supplier<T> defaultValue) { return new Builder<>(defaultValue); }

    public static final class Builder<T> {
        private final Supplier<T> defaultValue;
        private IAttachmentSerializer<?, T> serializer;
        private Builder(Supplier<T> defaultValue) { this.defaultValue = defaultValue; }
        public Builder<T> serialize(IAttachmentSerializer<?, T> serializer) {
            this.serializer = serializer;
            return this;
        }
        public AttachmentType<T> build() { return new AttachmentType<>(this); }
    }
}
