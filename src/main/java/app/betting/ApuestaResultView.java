/*
 * A second contract with the same callbacks as ApuestaResultListener: ticket status, payment and
 * confirmation responses, hiding the loading indicator, and an application Context.
 */
package app.betting;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusResponse;

public interface ApuestaResultView {

    void showEstatus(RevisaEstatusResponse response);
    void showPayment(PagoApuestaResponse response);
    void showConfirmation(ConfirmaVentaApuestaResponse response);

    void hideLoading();

    Context getAppContext();

}
