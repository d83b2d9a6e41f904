/*
 * Callbacks that RechargeManager uses to reach the screen: context, loading, result and countries.
 */
package app.recharge.flow;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface RechargeView {
    Context getAppContext();
    void hideLoading();
    void showResult(RestResponse result);
    void showCountries(List countries);
}
