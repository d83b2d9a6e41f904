/*
 * Supplies a client builder whose buildClient passes the context, looper, settings and both
 * connection callbacks into a new r4_2 and returns that object as the client.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.internal.clearcut.r4_2;

import api.ApiConnection;
import api.ServiceApi;
import common.ClientSettings;

final class ClientFactory extends ServiceApi.ClientBuilder {
    @Override
    public final ServiceApi.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object d,
                           ApiConnection.ConnectionCallbacks callbacks,
                           ApiConnection.OnConnectionFailedListener onConnectionFailedListener) {
        // The Object argument d is not passed on, so only the other five arguments reach the r4_2
        // constructor.
        return new r4_2(context, looper, clientSettings, callbacks, onConnectionFailedListener);
    }
}
