/*
 * Methods the screen exposes to PurchasePresenter: card and QR results, the Application context
 * the service needs, and loading and error feedback.
 */
package app.cardbalance;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoTarjetaQRResponse;

public interface PurchaseView {
    // ----- Respuestas de API
    void showCardPurchaseResult(SaldoConTarjetaResponse res);
    void showQrPurchaseResult(SaldoTarjetaQRResponse res);

    // ----- Utilidades de la vista
    Context provideContext();
    void hideLoading();
    void showError(String message);
}
