/*
 * A closed integer range with step 1, built on the Kotlin progression type, that adds value
 * equality, hashing, membership and a text form.
 */
package app.range;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class IntRange extends kotlin.ranges.IntProgression {
    public static final Companion Companion = new Companion(null);
    private static final IntRange EMPTY = new IntRange(1, 0);

    public IntRange(int start, int endInclusive) {
        super(start, endInclusive, 1);
    }

    @Override
    public boolean equals(Object obj) {
        boolean z = false;
        if (obj instanceof IntRange) {
            // Any two empty ranges are equal whatever their bounds, e.g. 1..0 and 5..3, which
            // agrees with hashCode returning -1 for every empty range.
            if (isEmpty() && ((IntRange) obj).isEmpty()) {
                return true;
            }
            if (getFirst() == ((IntRange) obj).getFirst() && getLast() == ((IntRange) obj).getLast()) {
                z = true;
            }
            return z;
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (isEmpty()) {
            return -1;
        }
        // Example: 2..5 hashes to 2 * 31 + 5 = 67.
        return (getFirst() * 31) + getLast();
    }

    @Override
    public boolean isEmpty() {
        return getFirst() > getLast();
    }

    public boolean contains(int value) {
        // Both ends are inclusive, so 2..5 contains 2 and 5. An empty range contains nothing.
        return getFirst() <= value && value <= getLast();
    }

    @Override
    public String toString() {
        return getFirst() + ".." + getLast();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

}
