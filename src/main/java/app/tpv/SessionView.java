/*
 * Screen-side operations the presenter forwards to: sending a request, supplying a context, hiding
 * progress and showing messages.
 */
package app.tpv;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;

public interface SessionView {
    void sendRequest(RestRequest restRequest);

    Context getAppContext();

    void hideProgress();

    void showMessage(String message);
}
