/*
 * Immutable holder of a mode and two flags, created only through Builder, whose defaults are mode
 * 1 with both flags false. Equality compares all three fields, and hashCode combines the same
 * three.
 */
package settings;

import com.google.android.gms.common.internal.Objects;

public class ConfigOptions {

    private final int mode;

    private final boolean enabled;

    private final boolean verbose;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ConfigOptions(int mode, boolean enabled, boolean verbose) {
        this.mode = mode;
        this.enabled = enabled;
        this.verbose = verbose;
    }

    public static class Builder {

        private int mode = 1;

        private boolean enabled = false;

        private boolean verbose = false;

        public ConfigOptions build() {
            return new ConfigOptions(mode, enabled, verbose);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof ConfigOptions)) return false;
        ConfigOptions other = (ConfigOptions) obj;
        return other.mode == mode
                && other.verbose == verbose
                && other.enabled == enabled;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal instances always hash alike.
        return Objects.hashCode(mode, verbose, enabled);
    }
}
