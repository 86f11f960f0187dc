// Stand-in for Minecraft 1.21.1: network codecs (encode to and decode from a buffer).
package net.minecraft.network.codec;

import java.util.function.BiFunction;
import java.util.function.Function;

public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            public V decode(B buffer) { return decoder.decode(buffer); }
            public void encode(B buffer, V value) { encoder.encode(buffer, value); }
        };
    }

    /** Writes nothing; decoding gives the given instance. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return of((buffer, value) -> {
            if (!value.equals(instance)) throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
        }, buffer -> instance);
    }
    static <B, C, T1, T2> StreamCodec<B, C> composite(StreamCodec<? super B, T1> c1, Function<C, T1> g1,
            StreamCodec<? super B, T2> c2, Function<C, T2> g2, BiFunction<T1, T2, C> factory) {
        return of((b, v) -> {
            c1.encode(b, g1.apply(v));
            c2.encode(b, g2.apply(v));
        }, b -> {
            T1 t1 = c1.decode(b);
            return factory.apply(t1, c2.decode(b));
        });
    }
}
