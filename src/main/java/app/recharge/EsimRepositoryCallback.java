package app.recharge;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

/**
 * What the eSIM repository calls back on: the context, hiding the progress and the purchase
 * result (null for a failure other than a timeout).
 */
public interface EsimRepositoryCallback {
    Context getContext();
    void hideLoading();
    void showResult2(RestResponse response);
}
