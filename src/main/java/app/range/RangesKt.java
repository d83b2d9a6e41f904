/*
 * Public entry points for the clamping and downTo helpers. Each method only forwards to the
 * same-named method in RangeUtils, which is package-private and so cannot be named from other
 * packages. For example, coerceAtMost(9, 5) gives 5 and coerceAtLeast(3, 5) gives 5.
 */
package app.range;

public abstract class RangesKt extends RangeUtils {
    public static int coerceAtLeast(int coerceAtLeast, int minimumValue) {
        return RangeUtils.coerceAtLeast(coerceAtLeast, minimumValue);
    }

    public static int coerceAtMost(int coerceAtMost, int maximumValue) {
        return RangeUtils.coerceAtMost(coerceAtMost, maximumValue);
    }

    public static long coerceAtMost(long coerceAtMost, long maximumValue) {
        return RangeUtils.coerceAtMost(coerceAtMost, maximumValue);
    }

    public static float coerceAtLeast(float coerceAtLeast, float minimumValue) {
        return RangeUtils.coerceAtLeast(coerceAtLeast, minimumValue);
    }

    public static float coerceAtMost(float coerceAtMost, float maximumValue) {
        return RangeUtils.coerceAtMost(coerceAtMost, maximumValue);
    }

    public static kotlin.ranges.IntProgression downTo(int downTo, int to) {
        return RangeUtils.downTo(downTo, to);
    }
}
