// Stand-in for DataFixerUpper (com.mojang.datafixers): a value of one of two types.
package com.mojang.datafixers.util;

import java.util.function.Function;

public sealed interface Either<L, R> {
    record Left<L, R>(L value) implements Either<L, R> {}

    record Right<L, R>(R value) implements Either<L, R> {}

    static <L, R> Either<L, R> left(L value) {
        return new Left<>(value);
    }

    static <L, R> Either<L, R> right(R value) {
        return new Right<>(value);
    }

    default <T> T map(Function<? super L, ? extends T> l, Function<? super R, ? extends T> r) {
        return this instanceof Left<L, R>(L v) ? l.apply(v) : r.apply(((Right<L, R>) this).value());
    }
}
