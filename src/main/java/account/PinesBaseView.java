/*
 * Callbacks a model uses to deliver a response, end progress and obtain a Context.
 */
package account;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface PinesBaseView {
    void showResponse(RestResponse response);
    void hideProgress();
    Context getContext();
}
