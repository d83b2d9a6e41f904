/*
 * Immutable zoom scale value, created only through the nested builder, which starts at 0.5.
 */
package app.layout;

import com.google.android.gms.common.internal.Objects;

public class ZoomLevel {
    private final float scale;

    private ZoomLevel(float scale) {
        this.scale = scale;
    }
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ZoomLevel)) return false;
        ZoomLevel flags = (ZoomLevel)other;
        // Compares the two scales with ==, so levels match when their float values are numerically
        // equal.
        return this.scale == flags.scale;
    }
    @Override
    public int hashCode() {
        // The hash comes from the boxed scale value.
        return Objects.hashCode(scale);
    }

    public static class ZoomLevelBuilder {
        private float scale = .5f;

        public ZoomLevel build() {
            return new ZoomLevel(scale);
        }
    }
}
