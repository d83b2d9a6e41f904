package device;

import androidx.appcompat.app.AppCompatDelegate;

/**
 * Process-wide display settings applied once at start, before the first layout is inflated.
 */
public final class DeviceSettings {

    private DeviceSettings() {
    }

    public static void init() {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
