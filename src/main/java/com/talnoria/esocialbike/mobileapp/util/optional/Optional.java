package com.talnoria.esocialbike.mobileapp.util.optional;

import java.util.function.Function;

/**
 * A value that may be absent (null), with the chained reads over it.
 *
 * @param <T> the value's type
 */
public final class Optional<T> {

    private static final Optional<?> EMPTY = new Optional<>(null);

    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    /**
     * @return an Optional holding the value, empty when the value is null
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> ofNullable(T value) {
        return value == null ? (Optional<T>) EMPTY : new Optional<>(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    /**
     * @return the mapper's result on the value, empty when this is empty or the result is null
     */
    public <U> Optional<U> map(Function<? super T, ? extends U> mapper) {
        return value == null ? Optional.<U>ofNullable(null) : Optional.<U>ofNullable(mapper.apply(value));
    }

    /**
     * @return the value, or other when this is empty
     */
    public T orElse(T other) {
        return value != null ? value : other;
    }
}
