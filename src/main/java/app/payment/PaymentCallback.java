/*
 * Callbacks the remote data source uses to report balance and payment outcomes. The presenter
 * implements them by forwarding each call unchanged to the view.
 */
package app.payment;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.credito.CreditoMTCResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;

public interface  PaymentCallback {
    Context getAppContext();
    void hideLoading();
    void showError(String message);
    void showBalance(SaldoResponse saldoResponse);
    void showBalanceError();
    void showPaymentResult(CreditoMTCResponse result);
}
