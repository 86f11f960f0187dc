// Stand-in for Minecraft 1.21.1: reading and writing NBT (files and streams).
package net.minecraft.nbt;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() { }

    /** Writes a gzipped compound file, creating its folder. */
    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        // Creates missing folders, which Minecraft's writeCompressed does not.
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(new GZIPOutputStream(Files.newOutputStream(file)))) { writeAnyTag(tag, out); }
    }

    /** Null when the file does not exist. */
    public static CompoundTag readCompressed(Path file) throws IOException {
        // Minecraft throws for a missing file instead.
        if (!Files.exists(file)) return null;
        try (DataInputStream in = new DataInputStream(new GZIPInputStream(Files.newInputStream(file)))) {
            return readAnyTag(in) instanceof CompoundTag c ? c : null;
        }
    }
    public static void writeAnyTag(Tag tag, DataOutput out) throws IOException {
        out.writeByte(tag.getId());
        // Writes no root name; Minecraft writes an empty name before the payload, so the two
        // formats differ.
        if (tag.getId() != Tag.TAG_END) tag.write(out);
    }

    /** Null for an end tag. */
    public static Tag readAnyTag(DataInput in) throws IOException {
        byte id = in.readByte();
        return id == Tag.TAG_END ? null : read(in, id);
    }
    private static Tag read(DataInput in, byte id) throws IOException {
        switch (id) {
            case Tag.TAG_BYTE: return new NumericTag(id, in.readByte());
            case Tag.TAG_SHORT: return new NumericTag(id, in.readShort());
            case Tag.TAG_INT: return new NumericTag(id, in.readInt());
            case Tag.TAG_LONG: return new NumericTag(id, in.readLong());
            case Tag.TAG_FLOAT: return new NumericTag(id, in.readFloat());
            case Tag.TAG_DOUBLE: return new NumericTag(id, in.readDouble());
            case Tag.TAG_STRING: return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(read(in, type));
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (byte t; (t = in.readByte()) != Tag.TAG_END; ) {
                    String key = in.readUTF();
                    c.put(key, read(in, t));
                }
                return c;
            }
            // Byte and long arrays also land here, though Minecraft reads them.
            default: throw new UncheckedIOException(new IOException("Unknown NBT tag type " + id));
        }
    }
}
