/*
 * Decides whether the app is online. isOnline first checks that the device reports any connected
 * network, then posts a STATUS request to the payment server and treats a reply of OK, in any
 * letter case, as success. The HTTP client is a static field shared by both methods and is only
 * created by the constructor, so isServiceAvailable needs an instance to exist first; isOnline
 * builds one on each call.
 */
package connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.terminal.PaymentManager;
import http.HttpClient;
import log.Logger;

public class ConnectivityChecker {
    static PaymentManager serverConfig;
    private static HttpClient serviceClient;
    private static String statusPath = "/mpgsWeb/paymentRequestMAction.action";
    private PaymentManager configHelper = new PaymentManager();

    public ConnectivityChecker() {
        serviceClient = new HttpClient(configHelper.getServerUrl());
    }

    public static boolean isServiceAvailable() {
        boolean status = false;
        // Any exception, such as a null reply or no client created yet, is swallowed, and the
        // result stays false.
        try {
            String result = serviceClient.post(statusPath, "xml=STATUS", 6000);
            Logger.log("isServiceAvailable " + result);
            status = (result.equalsIgnoreCase("OK")) ? true : false;
        } catch (Exception e) {

        }
        return status;
    }

    public static boolean isOnline(Context context) {
        new ConnectivityChecker();
        boolean status = false;

        serverConfig = new PaymentManager();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm != null ? cm.getAllNetworkInfo() : null;
        boolean connection = false;
        if (netInfo != null) {
            boolean hasConnect = false;
            for (NetworkInfo ni : netInfo) {
                if (ni.getState() == NetworkInfo.State.CONNECTED)
                    hasConnect = true;
            }
            connection = hasConnect;
        }
        try {
            status = connection ? isServiceAvailable() : connection;
        } catch (Exception e) {

        }
        Logger.log("status connection " + status);
        return status;
    }
}
