/*
 * Callbacks a recharge screen exposes: provider list, progress dismissal, sale response and
 * context.
 */
package app.recharge2;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface RechargeView {
    void showCompanies(List providers);
    void dismissProgress();
    void showResponse(RestResponse response);
    Context getAppContext();
}
