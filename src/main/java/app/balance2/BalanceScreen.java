/*
 * View contract the balance presenter drives to show balance, errors, carousels, promotions and
 * the draws section.
 */
package app.balance2;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;

public interface BalanceScreen {
    Context getAppContext();

    void showPromotions(List promotions);

    void showError(String message);

    void showSaldo(SaldoResponse saldoResponse);

    void showEmptyState();

    void showCarousels(List carousels);

    void updateDrawsVisibility(boolean hasDraws);
}
