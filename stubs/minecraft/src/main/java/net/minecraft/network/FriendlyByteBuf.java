// Stand-in for Minecraft 1.21.1: a byte buffer with the game's encodings (varints, strings, positions, NBT).
package net.minecraft.network;

import io.netty.buffer.*;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.*;
import net.minecraft.resources.ResourceLocation;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }
    public FriendlyByteBuf writeVarInt(int value) {
        VarInt.write(this, value);
        return this;
    }
    public int readVarInt() { return VarInt.read(this); }
    public static void writeUtf(ByteBuf buf, String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        VarInt.write(buf, bytes.length);
        buf.writeBytes(bytes);
    }
    public static String readUtf(ByteBuf buf) {
        byte[] bytes = new byte[VarInt.read(buf)];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
    public FriendlyByteBuf writeUtf(String s) {
        writeUtf(this, s);
        return this;
    }
    public String readUtf() { return readUtf(this); }
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { return writeUtf(id.toString()); }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf()); }
    public static void writeBlockPos(ByteBuf buf, BlockPos pos) { buf.writeLong(pos.asLong()); }
    public static BlockPos readBlockPos(ByteBuf buf) { return BlockPos.of(buf.readLong()); }
    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        writeBlockPos(this, pos);
        return this;
    }
    public BlockPos readBlockPos() { return readBlockPos(this); }

    /** Any tag; null is written as an end tag. */
    public static void writeNbt(ByteBuf buf, Tag tag) {
        try {
            if (tag == null) buf.writeByte(Tag.TAG_END);
            else NbtIo.writeAnyTag(tag, new ByteBufOutputStream(buf));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    /** Any tag; null for an end tag. */
    public static Tag readAnyTag(ByteBuf buf) {
        try {
            return NbtIo.readAnyTag(new ByteBufInputStream(buf));
        } catch (IOException e) { throw new UncheckedIOException(e); }
    }
    public FriendlyByteBuf writeNbt(Tag tag) {
        writeNbt(this, tag);
        return this;
    }
    public CompoundTag readNbt() { return readAnyTag(this) instanceof CompoundTag c ? c : null; }
}
