/*
 * Callbacks the balance data source uses to reach the presenter for the context and for showing
 * results.
 */
package app.balance2;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;

public interface BalanceCallback {
    Context getContext();

    void showError(String message);

    void showSaldo(SaldoResponse saldoResponse);

    void showEmptyState();
}
