/*
 * Callbacks that deliver ticket status, payment and sale-confirmation responses to a screen, plus
 * a signal to hide its loading indicator and a way to get an application Context.
 */
package app.betting;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusResponse;

public interface ApuestaResultListener {

    void showEstatus(RevisaEstatusResponse response);
    void showPayment(PagoApuestaResponse response);
    void showConfirmation(ConfirmaVentaApuestaResponse response);

    void hideLoading();

    Context getAppContext();

}
