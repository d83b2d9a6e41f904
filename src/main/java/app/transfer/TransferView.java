/*
 * Screen side of the transfer flow: supplies the context and shows progress, alerts, the loaded
 * balance and the transfer outcome.
 */
package app.transfer;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.traspasosaldo.TraspasoResponse;

public interface TransferView {

    public Context getAppContext();
    public void hideProgress();
    public void showMessage(String message);
    public void showBalance(SaldoResponse saldoResponse);
    public void showTransferResult(TraspasoResponse traspasoResponse);
}
