// Stands in for the vendor's over-the-air firmware update controller. The reader SDK reports
// device info and OTA replies to it during an update; this app runs no firmware updates, so the
// stand-in only keeps the last report it was given.
package com.bbpos.bbdevice.ota;

import android.content.Context;

import java.util.Hashtable;

public class BBDeviceOTAController {
    private static BBDeviceOTAController instance;
    private Hashtable lastDeviceInfo;
    private String lastMessage;
    private boolean lastFailed;

    public static synchronized BBDeviceOTAController getInstance(Context context, Object listener) {
        if (instance == null) {
            instance = new BBDeviceOTAController();
        }
        return instance;
    }

    /**
     * The end of an update step: failed or not, with the reason.
     */
    public void internalFunction1(boolean failed, String message) {
        lastFailed = failed;
        lastMessage = message;
    }

    /**
     * Device info read while an update is under way.
     */
    public void internalFunction2(Hashtable deviceInfo) {
        lastDeviceInfo = deviceInfo;
    }
}
