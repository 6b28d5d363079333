/*
 * A minimal optional whose value is null when it is empty. get throws NoSuchElementException when
 * it is empty, and the one-argument constructor rejects null.
 */
package app.timing;

import java.util.NoSuchElementException;
import java.util.Objects;

public final class Optional<T> {

    public final T value;

    public static final Optional EMPTY = new Optional();

    public Optional(T value) {
        Objects.requireNonNull(value, "value for optional is empty.");
        this.value = value;
    }
    public Optional() {
        this.value = null;
    }
    public static <T> Optional<T> of(T value) {
        // of(null) returns a new empty instance, not the shared EMPTY.
        return value == null ? new Optional<T>() : new Optional<T>(value);
    }
    public final T get() {
        T t = this.value;
        if (t != null) return t;
        throw new NoSuchElementException("No value present");
    }
    public final boolean isPresent() {
        if (this.value == null) return false;
        return true;
    }
}
