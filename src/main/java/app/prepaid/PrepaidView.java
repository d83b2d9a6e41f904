package app.prepaid;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

/**
 * Calls the prepaid presenter makes on its screen: the provider list, the sale result, closing
 * the progress dialog and showing an error.
 */
public interface PrepaidView {
    Context getAppContext();
    void onProvidersLoaded(List providers);
    void onPaymentResponse(RestResponse response);
    void dismissProgress();
    void showError(String message);
}
