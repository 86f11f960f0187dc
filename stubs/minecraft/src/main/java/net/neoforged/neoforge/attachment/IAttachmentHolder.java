// Stand-in for NeoForge 21.1: objects that carry data attachments.
package net.neoforged.neoforge.attachment;

import java.util.function.Supplier;

public interface IAttachmentHolder {
    boolean hasData(AttachmentType<?> type);

    /** Creates and keeps the default value when absent. */
    <T> T getData(AttachmentType<T> type);
    <T> T removeData(AttachmentType<T> type);
    default boolean hasData(Supplier<? extends AttachmentType<?>> type) { return hasData(type.get()); }
    default <T> T getData(Supplier<AttachmentType<T>> type) { return getData(type.get()); }
    default <T> T removeData(Supplier<AttachmentType<T>> type) { return removeData(type.get()); }
}
