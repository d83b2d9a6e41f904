package device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Identity of the phone that runs the terminal: its ANDROID_ID and its maker and model.
 */
public class DeviceIdentity {

    private final Context context;

    public DeviceIdentity(Context context) {
        this.context = context;
    }

    public String getId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getName() {
        String model = Build.MODEL;
        String manufacturer = Build.MANUFACTURER;
        return model != null && manufacturer != null && !model.startsWith(manufacturer) ? manufacturer + " " + model : model;
    }
}
