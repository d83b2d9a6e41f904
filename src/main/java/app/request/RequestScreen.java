/*
 * View contract the request presenter drives for the phone number, loading state, request results,
 * promotions and carousels.
 */
package app.request;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface RequestScreen {
    void showDnNumber(String dato);

    Context getAppContext();

    void hideLoading();

    void showPromotions(List result);

    void showRestResult(RestResponse result);

    void showCarousels(List carousels);
}
