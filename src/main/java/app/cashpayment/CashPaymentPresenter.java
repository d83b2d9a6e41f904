package app.cashpayment;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorPagosEfectivo;

/**
 * The cash-payment presenter: what the screen asks of it, and what its data source reports back
 * through it (context, hiding progress, the two results).
 */
public interface CashPaymentPresenter {
    void requestReference(ProveedorPagosEfectivo proveedor, String referencia);
    void requestReferenceAmount(ProveedorPagosEfectivo proveedor, String referencia,
                                double importe, double comision, String token);
    void showBalance();
    Datos getDatos();
    int getCounter();

    Context getContext();
    void hideProgress();
    void onResult(RestResponse response);
    void showResult(RestResponse response);
}
