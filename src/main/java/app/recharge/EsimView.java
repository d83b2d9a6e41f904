package app.recharge;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

/**
 * Calls the eSIM presenter makes on its screen: the provider list, the purchase result and
 * closing the progress dialog.
 */
public interface EsimView {
    Context getAppContext();
    void ocultarProgreso();
    void mostrarCompanias(List proveedores);
    void mostrarResultado(RestResponse response);
}
