// Stand-in for DataFixerUpper (com.mojang.serialization): codecs between values and a DynamicOps format.
package com.mojang.serialization;

import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    Codec<String> STRING = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, String input) {
            return DataResult.success(ops.createString(input));
        }

        public <T> DataResult<String> parse(DynamicOps<T> ops, T input) {
            return ops.getStringValue(input);
        }
    };
    Codec<Integer> INT = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Integer input) {
            return DataResult.success(ops.createInt(input));
        }

        public <T> DataResult<Integer> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::intValue);
        }
    };
    Codec<Long> LONG = new Codec<>() {
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Long input) {
            return DataResult.success(ops.createLong(input));
        }

        public <T> DataResult<Long> parse(DynamicOps<T> ops, T input) {
            return ops.getNumberValue(input).map(Number::longValue);
        }
    };

    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return from.apply(input).flatMap(a -> self.encodeStart(ops, a));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> s));
            }
        };
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), s -> DataResult.success(from.apply(s)));
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to,
                                      Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                for (A a : input) {
                    DataResult<T> r = self.encodeStart(ops, a);
                    // Encoding stops at the first element that fails and reports only that one,
                    // with no partial list; DFU's list codec goes on through every element and
                    // gathers all their errors.
                    if (r.isError()) return r.mapError(m -> "Element " + out.size() + ": " + m);
                    out.add(r.getOrThrow());
                }
                return DataResult.success(ops.createList(out.stream()));
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    for (T t : (Iterable<T>) stream::iterator) {
                        DataResult<A> r = self.parse(ops, t);
                        // Parsing likewise ends at the first bad element, whereas DFU keeps
                        // decoding, returns the good elements as a partial result and joins the
                        // error messages.
                        if (r.isError()) return DataResult.error(() -> "Element " + out.size() + ": " + r.error().get().message());
                        out.add(r.getOrThrow());
                    }
                    return DataResult.success(List.copyOf(out));
                });
            }
        };
    }

    static <L, R> Codec<Either<L, R>> either(Codec<L> left, Codec<R> right) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Either<L, R> input) {
                return input.map(l -> left.encodeStart(ops, l), r -> right.encodeStart(ops, r));
            }

            public <T> DataResult<Either<L, R>> parse(DynamicOps<T> ops, T input) {
                DataResult<L> l = left.parse(ops, input);
                if (l.isSuccess()) return l.map(Either::left);
                DataResult<R> r = right.parse(ops, input);
                if (r.isSuccess()) return r.map(Either::right);
                return DataResult.error(() -> "Failed to parse either. First: " + l.error().get().message()
                        + "; Second: " + r.error().get().message());
            }
        };
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                T value = input.get(name);
                if (value == null) return DataResult.error(() -> "No key " + name + " in " + input.keySet());
                return self.parse(ops, value).mapError(m -> name + ": " + m);
            }

            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> out) {
                return self.encodeStart(ops, input).map(t -> {
                    out.put(name, t);
                    return out;
                });
            }
        };
    }

    /** Missing key: empty; a present but undecodable value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        MapCodec<A> field = fieldOf(name);
        return new MapCodec<>() {
            public <T> DataResult<Optional<A>> decode(DynamicOps<T> ops, Map<String, T> input) {
                return input.containsKey(name) ? field.decode(ops, input).map(Optional::of) : DataResult.success(Optional.empty());
            }

            public <T> DataResult<Map<String, T>> encode(Optional<A> input, DynamicOps<T> ops, Map<String, T> out) {
                return input.isPresent() ? field.encode(input.get(), ops, out) : DataResult.success(out);
            }
        };
    }
}
