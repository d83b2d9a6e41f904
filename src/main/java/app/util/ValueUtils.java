package app.util;

import functions.ValueCheck;

public abstract class ValueUtils {
    static final ValueCheck DEFAULT_IMPL;

    /**
     * Returns the value unchanged when it is strictly positive. Zero and negatives throw, and the
     * message names the rejected value.
     */
    public static int requirePositive(int requirePositive, String message) {
        if (!(requirePositive <= 0)) return requirePositive;
        throw new IllegalArgumentException(message + " > 0 required but it was " + requirePositive);
    }

    /**
     * Returns only -1, 0 or 1 and never subtracts, so extreme values such as MIN_VALUE against
     * MAX_VALUE cannot overflow into the wrong sign.
     */
    public static int compareInts(int left, int right) {
        // The least of values, as per   Comparable semantics
        if (left < right) return -1;
        // The greatest of values, as per    Comparable semantics
        if (left > right) return 1;
        // The same values, as per   Comparable semantics
        return 0;
    }

    public static int compareLongs(long left, long right) {
        // The least of values, as per   Comparable semantics
        if (left < right) return -1;
        // The greatest of values, as per   Comparable semantics
        if (left > right) return 1;
        // The same values, as per   Comparable semantics
        return 0;
    }

    /**
     * Returns its argument so the check can sit inside an assignment. A null argument throws with
     * the given message.
     */
    public static Object requireNonNull(Object requireNonNull, String message) {
        if (requireNonNull != null) return requireNonNull;
        throw new NullPointerException(message);
    }

    static final class DefaultImpl implements ValueCheck {

    }

    static {
        DEFAULT_IMPL = new DefaultImpl();
    }
}
