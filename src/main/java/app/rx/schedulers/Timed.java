/*
 * Pairs a value with a time and its TimeUnit in an immutable object whose equality and hash depend
 * on all three.
 */
package app.rx.schedulers;

import java.util.concurrent.TimeUnit;

import io.reactivex.internal.functions.ObjectHelper;

/**
 * Holds a value together with a time and its unit.
 *
 * @param <T> the value type
 */
public final class Timed<T> {
    public final T value;

    public final long time;

    public final TimeUnit unit;

    public Timed(T value, long time, TimeUnit unit) {
        this.value = value;
        this.time = time;
        // A null unit throws NullPointerException with the message "unit is null"; a null value is
        // allowed.
        this.unit = ObjectHelper.requireNonNull(unit, "unit is null");
    }

    public long getTime() {
        return time;
    }

    public T getValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Type arguments are not compared, so two instances with equal values, times and units are
        // equal whatever their declared T.
        if (o instanceof Timed) {
            Timed<?> other = (Timed<?>) o;
            return ObjectHelper.equals(value, other.value)
                    && time == other.time
                    && ObjectHelper.equals(unit, other.unit);
        }
        return false;
    }

    @Override
    public int hashCode() {
        T value = this.value;
        int h = value != null ? value.hashCode() : 0;
        long time = this.time;
        // Example: a null value and time 5 give h = 0 * 31 + (5 ^ 0) = 5, then 5 * 31 +
        // unit.hashCode().
        h = h * 31 + (int)(time ^ (time >>> 31));
        h = h * 31 + unit.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Timed[time=" + time + ", unit=" + unit + ", value=" + value + "]";
    }
}
