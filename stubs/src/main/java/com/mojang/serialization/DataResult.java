// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization): a value, or the reason there is none.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    private final String message;

    private DataResult(R value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        // DataFixerUpper builds the message lazily; this stub calls the supplier at once.
        return new DataResult<>(null, message.get());
    }

    public Optional<R> result() {
        return message == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) {
        return message == null ? f.apply(value) : new DataResult<>(null, message);
    }
}
