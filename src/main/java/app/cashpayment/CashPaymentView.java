package app.cashpayment;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

/**
 * Calls the cash-payment presenter makes on its screen: the provider list, the reference check
 * (onResult), the payment result (showResult) and hiding the progress dialog.
 */
public interface CashPaymentView {
    Context getAppContext();
    void hideProgress();
    void showProviders(List providers);
    void onResult(RestResponse response);
    void showResult(RestResponse response);
}
