/*
 * Answers two separate connectivity questions: whether any network reported by the
 * ConnectivityManager is CONNECTED, and whether a server base URL with "/mpgsWeb" appended accepts
 * a connection within a timeout. The reachability check chooses its connection setup by API level,
 * installing a TlsSocketFactory on HTTPS connections below API 21, and turns any exception into
 * false.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import security.TlsSocketFactory;

import log.Logger;

public class NetworkChecker {

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            boolean isOnline = false;
            NetworkInfo[] info = cm.getAllNetworkInfo();
            // Scans every entry rather than stopping at the first connected one; the result is
            // true if any entry is CONNECTED, and false for an empty array.
            for (NetworkInfo anInfo : info) {
                if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                    isOnline = true;
                }
            }
            return isOnline;
        } else {
            Log.d("InternetConnection", "No network available ");
            return false;
        }
    }

    public boolean isServerReachable(String urlStringPrueba, int timeOut) {
        Logger.log("****existServerConnection " + timeOut + " url " + urlStringPrueba + "/mpgsWeb");
        boolean isServer = true;
        try {
            // Below API 21 the cast to HttpsURLConnection requires an https URL; any other scheme
            // throws here and is reported as unreachable.
            if (Build.VERSION.SDK_INT < 21) {
                Logger.log("Es android menor a 5 y se manda TSL");
                URL url = new URL(urlStringPrueba + "/mpgsWeb");
                HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
                // The timeout is in milliseconds and bounds only the connect step; zero means wait
                // indefinitely.
                urlc.setConnectTimeout(timeOut);
                urlc.setSSLSocketFactory(new TlsSocketFactory());
                urlc.connect();
            } else {
                Logger.log("Es android mayot a 5 y se conección normal");
                URL url = new URL(urlStringPrueba + "/mpgsWeb");
                URLConnection urlc = url.openConnection();
                urlc.setConnectTimeout(timeOut);
                urlc.connect();
            }
        } catch (Exception e) {
            // Any failure, whether a malformed URL, a timeout or a refused connection, ends here
            // and yields false.
            Logger.log("****Timeout conecction: No server connection AvailableConnection");
            isServer = false;
        }
        Logger.log("isServer: " + isServer);
        return isServer;
    }

}
