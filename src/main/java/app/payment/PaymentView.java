/*
 * Screen operations the presenter drives: showing balances, payment results and errors, hiding the
 * progress dialog, and supplying the application context.
 */
package app.payment;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.credito.CreditoMTCResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;

public interface PaymentView {
    Context getAppContext();
    void hideLoading();
    void showError(String message);
    void showBalance(SaldoResponse saldoResponse);
    void showBalanceError();
    void showPaymentResult(CreditoMTCResponse result);
}
