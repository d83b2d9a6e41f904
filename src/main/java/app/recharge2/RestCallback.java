/*
 * Receiver for a REST response, plus progress dismissal and a Context.
 */
package app.recharge2;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface RestCallback {
    void onRestResponse(RestResponse response);
    void dismissProgress();
    Context getContext();
}
