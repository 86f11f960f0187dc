// Stand-in for Minecraft 1.21.1: list NBT tags (all elements of one type).
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.*;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;
    @Override public byte getId() { return TAG_LIST; }
    public int getElementType() { return type; }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag tag) {
        check(tag);
        return list.set(i, tag);
    }
    @Override public void add(int i, Tag tag) {
        check(tag);
        list.add(i, tag);
    }
    /**
     * Keeps the element type once the list is emptied; Minecraft resets it to zero.
     */
    @Override public Tag remove(int i) { return list.remove(i); }
    private void check(Tag tag) {
        if (list.isEmpty()) type = tag.getId();
        else if (tag.getId() != type) throw new UnsupportedOperationException("Trying to add tag of type " + tag.getId() + " to list of " + type);
    }
    /**
     * A negative index throws here; Minecraft gives an empty compound.
     */
    public CompoundTag getCompound(int i) { return i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    @Override public Tag copy() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.add(t.copy());
        return copy;
    }
    @Override public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? TAG_END : type);
        out.writeInt(list.size());
        for (Tag t : list) t.write(out);
    }
    @Override public String getAsString() { return list.toString(); }
}
