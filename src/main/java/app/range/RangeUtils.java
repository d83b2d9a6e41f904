/*
 * Provides clamping helpers for int, long and float values and a builder for descending
 * progressions.
 */
package app.range;

abstract class RangeUtils extends CoercionBase {
    /**
     * NaN compares false, so a NaN value is returned unchanged.
     */
    public static float coerceAtLeast(float value, float minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static int coerceAtLeast(int value, int minimumValue) {
        return value < minimumValue ? minimumValue : value;
    }

    public static float coerceAtMost(float value, float maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static int coerceAtMost(int value, int maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static long coerceAtMost(long value, long maximumValue) {
        return value > maximumValue ? maximumValue : value;
    }

    public static kotlin.ranges.IntProgression downTo(int downTo, int to) {
        // Step -1 counts down inclusively, e.g. 5 to 2 yields 5, 4, 3, 2. If the second argument
        // is larger, the result is empty.
        return kotlin.ranges.IntProgression.Companion.fromClosedRange(downTo, to, -1);
    }
}
