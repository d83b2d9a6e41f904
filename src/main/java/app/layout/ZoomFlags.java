/*
 * Immutable value pairing a zoom scale with an enabled flag, created only through the nested
 * builder. Equality and hashing depend on both fields.
 */
package app.layout;

import com.google.android.gms.common.internal.Objects;

public class ZoomFlags {
    private final float scale;
    private final boolean enabled;

    private ZoomFlags(float scale, boolean enabled) {
        this.scale = scale;
        this.enabled = enabled;
    }
    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof ZoomFlags)) return false;
        ZoomFlags flags = (ZoomFlags)other;
        // Float.compare makes a NaN scale equal to itself and keeps 0.0f distinct from -0.0f, in
        // line with the hash of the boxed Float.
        return Float.compare(this.scale, flags.scale) == 0 && this.enabled == flags.enabled;
    }
    @Override
    public int hashCode() {
        return Objects.hashCode(scale, enabled);
    }

    public static class ZoomFlagsBuilder {
        /**
         * A builder left untouched produces scale 0.5 with zoom disabled.
         */
        private float scale = .5f;
        private boolean enabled = false;

        public ZoomFlags build() {
            return new ZoomFlags(scale, enabled);
        }
    }
}
