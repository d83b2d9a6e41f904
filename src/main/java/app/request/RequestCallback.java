/*
 * Callbacks the request data source uses to reach the presenter for context, loading state and
 * results.
 */
package app.request;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface RequestCallback {
    void showDnNumber(String dato);

    void showRestResult(RestResponse result);

    void showRestFailure(RestResponse failure);

    Context getContext();

    void hideLoading();

    void showCarousels(List carousels);
}
