package log;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;

/**
 * Log and gateway helpers of the card-payment module: writes to logcat under one tag, reads tag
 * values out of the gateway's XML answers, and keeps the session key and id that the Ingenico
 * terminal needs for its key load.
 */
public class Logger {

    private static final String TAG = "MitPayments";

    /** Detailed logging; also turns on the runtime permission checks of the payment module. */
    private static boolean enabled = true;

    private static String sessionKey;
    private static String sessionId;

    public static void log(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void logDetail(String message) {
        if (enabled) {
            Log.v(TAG, String.valueOf(message));
        }
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        if (enabled) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static boolean isDebugEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * True when any network is connected.
     */
    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Address of the reader firmware file on the gateway.
     */
    public static String resolveUrl(String serverUrl) {
        return serverUrl + "/mpgsWeb/firmware/upgrader.asc";
    }

    public static double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Random 16-byte working key (hex) for the terminal key load, made once per process.
     */
    public static synchronized String getSessionKey() {
        if (sessionKey == null) {
            byte[] key = new byte[16];
            new SecureRandom().nextBytes(key);
            StringBuilder sb = new StringBuilder();
            for (byte b : key) {
                sb.append(String.format("%02X", b));
            }
            sessionKey = sb.toString();
        }
        return sessionKey;
    }

    /**
     * Id of the key-load session, made with the key.
     */
    public static synchronized String getSessionId() {
        if (sessionId == null) {
            sessionId = String.valueOf(System.currentTimeMillis());
        }
        return sessionId;
    }

    /**
     * Text between the first {@code <tag>} and its {@code </tag>} in xml; "" when the tag is
     * absent and null when xml is null.
     */
    public String getValue(String tag, String xml) {
        if (xml == null) {
            return null;
        }
        String open = "<" + tag + ">";
        String close = "</" + tag + ">";
        int start = xml.indexOf(open);
        if (start < 0) {
            return "";
        }
        start += open.length();
        int end = xml.indexOf(close, start);
        if (end < 0) {
            return "";
        }
        return xml.substring(start, end);
    }
}
