// Stand-in for Ingenico's PCL utilities (com.ingenico.pclutilities.PclUtilities, vendor SDK, not served):
// it keeps the app and the file that hold the paired terminal's address; the app only creates it.
package com.ingenico.pclutilities;

import android.content.Context;

public class PclUtilities {

    private final Context context;
    private final String packageName;
    private final String pairingFileName;

    public PclUtilities(Context context, String packageName, String pairingFileName) {
        this.context = context;
        this.packageName = packageName;
        this.pairingFileName = pairingFileName;
    }
}
