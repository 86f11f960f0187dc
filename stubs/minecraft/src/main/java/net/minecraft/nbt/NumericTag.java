// Stand-in for Minecraft 1.21.1: the numeric NBT tags (byte, short, int, long, float, double), one class keyed by type id.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public final class NumericTag implements Tag {
    private final byte id;
    private final Number value;
    public NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }
    @Override public byte getId() { return id; }
    public Number getAsNumber() { return value; }
    @Override public Tag copy() { return this; }
    @Override public void write(DataOutput out) throws IOException {
        switch (id) {
            // getAsString gives the bare number here with no type suffix, unlike the game, where a
            // byte tag 1 prints as 1b.
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }
    @Override public String getAsString() { return value.toString(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag t && t.id == id && t.value.equals(value); }
    @Override public int hashCode() { return value.hashCode() * 31 + id; }
    @Override public String toString() { return getAsString(); }
}
