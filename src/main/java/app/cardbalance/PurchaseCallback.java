/*
 * Callbacks PurchaseService uses to hand results, loading and error requests back up;
 * PurchasePresenter implements it and forwards each call to its PurchaseView.
 */
package app.cardbalance;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoTarjetaQRResponse;

public interface PurchaseCallback {
    // ----- Respuestas de API
    void showCardPurchaseResult(SaldoConTarjetaResponse response);
    void showQrPurchaseResult(SaldoTarjetaQRResponse response);

    // ----- Utilidades de la vista
    Context provideContext();
    void hideLoading();
    void showError(String message);
}
