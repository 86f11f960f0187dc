// Stand-in for Minecraft 1.21.1: basic network codecs, and codecs that send a DFU codec's NBT form.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.*;

public final class ByteBufCodecs {
    private ByteBufCodecs() { }
    public static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> FriendlyByteBuf.writeNbt(buf, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow()),
                buf -> codec.parse(NbtOps.INSTANCE, FriendlyByteBuf.readAnyTag(buf)).getOrThrow());
    }
    public static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        StreamCodec<ByteBuf, T> plain = fromCodec(codec);
        // Plain NbtOps, ignoring the buffer's registries; the game encodes with RegistryOps from
        // them.
        return StreamCodec.of(plain::encode, plain::decode);
    }
}
