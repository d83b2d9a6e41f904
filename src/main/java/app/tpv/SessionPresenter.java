/*
 * Callbacks the data layer uses to send requests, get a context, hide progress and show messages.
 */
package app.tpv;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;

public interface SessionPresenter {
    void sendRequest(RestRequest restRequest);
    Context getAppContext();
    void hideProgress();
    void showMessage(String message);
}
