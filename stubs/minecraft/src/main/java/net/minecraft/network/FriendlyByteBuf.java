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
    /**
     * No length limit is checked here, unlike the game, which rejects strings over 32767
     * characters when writing or reading.
     */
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
    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) { writeUtf(this, id.toString());
        return this; }
    public ResourceLocation readResourceLocation() { return ResourceLocation.parse(readUtf(this)); }
    public static void writeBlockPos(ByteBuf buf, BlockPos pos) { buf.writeLong(pos.asLong()); }
    public static BlockPos readBlockPos(ByteBuf buf) { return BlockPos.of(buf.readLong()); }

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
}
