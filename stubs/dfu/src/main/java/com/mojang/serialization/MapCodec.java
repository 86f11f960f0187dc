// Stand-in for DataFixerUpper (com.mojang.serialization): codecs for named fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Fields are read from and written to a plain map keyed by String, where DFU's MapCodec works on
 * MapLike and RecordBuilder with keys of the format's own type.
 */
public interface MapCodec<A> {
    <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Adds this codec's entries to {@code out} and returns it. */
    <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<B> decode(DynamicOps<T> ops, Map<String, T> input) {
                return self.decode(ops, input).map(to);
            }

            public <T> DataResult<Map<String, T>> encode(B input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encode(from.apply(input), ops, out);
            }
        };
    }

    default Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return self.encode(input, ops, new LinkedHashMap<>()).map(ops::createMap);
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return ops.getMap(input).flatMap(map -> self.decode(ops, map));
            }
        };
    }
}
