/*
 * Callbacks the transfer model uses to reach the screen: context, progress hiding, alerts, balance
 * and results.
 */
package app.transfer;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.traspasosaldo.TraspasoResponse;

public interface TransferPresenter {

    Context getContext();
    void hideProgress();
    void showMessage(String message);
    void showBalance(SaldoResponse saldoResponse);
    void showTransferResult(TraspasoResponse traspasoResponse);
}
