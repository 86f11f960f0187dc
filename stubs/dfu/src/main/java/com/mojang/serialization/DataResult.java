// Stand-in for DataFixerUpper (com.mojang.serialization): a value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public sealed interface DataResult<R> {
    record Success<R>(R value) implements DataResult<R> {}

    /**
     * Errors hold only a lazily built message, with no partial result and no lifecycle, unlike
     * DFU's DataResult errors, which can carry both.
     */
    record Error<R>(Supplier<String> messageSupplier) implements DataResult<R> {
        public String message() {
            return messageSupplier.get();
        }
    }

    static <R> DataResult<R> success(R value) {
        return new Success<>(value);
    }

    static <R> DataResult<R> error(Supplier<String> message) {
        return new Error<>(message);
    }

    default Optional<R> result() {
        return this instanceof Success<R>(R v) ? Optional.ofNullable(v) : Optional.empty();
    }

    default Optional<Error<R>> error() {
        return this instanceof Error<R> e ? Optional.of(e) : Optional.empty();
    }

    default boolean isSuccess() {
        return this instanceof Success;
    }

    default boolean isError() {
        return this instanceof Error;
    }

    @SuppressWarnings("unchecked")
    default <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        return this instanceof Success<R>(R v) ? f.apply(v) : (DataResult<T>) this;
    }

    default <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        return flatMap(v -> success(f.apply(v)));
    }

    default DataResult<R> mapError(Function<String, String> f) {
        return this instanceof Error<R> e ? error(() -> f.apply(e.message())) : this;
    }

    default <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (this instanceof Error<R> e) throw exception.apply(e.message());
        return ((Success<R>) this).value();
    }

    default R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }
}
