package app.cashpayment;

import android.content.Context;

import app.ticket.RequestSigner;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restrequest.ReferenciaRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorPagosEfectivo;

/**
 * Clase para interactuar con los métodos del servicio
 */
public class PaymentPresenterImpl implements CashPaymentPresenter {

    CashPaymentView view;
    RemoteDataSource model;

    /**
     * The data source is built with this presenter, and its constructor calls getContext at once.
     * That is why view must be set on the line above.
     */
    public PaymentPresenterImpl(CashPaymentView view) {
        this.view = view;
        this.model= new RemoteDataSourceImpl(this);
    }

    @Override
    public void onResult(RestResponse response) {
        view.onResult(response);
    }
    /**
     * Realiza la consulta de la información de referencia
     * @param proveedor proveedor de la referencia
     * @param referencia referencia a consultar
     */
    @Override
    public void requestReference(ProveedorPagosEfectivo proveedor, String referencia) {
        Datos datos = model.getDatos();
        RestRequest restRequest = new RestRequest();
        ReferenciaRequest referenceRequest = new ReferenciaRequest();
        // Any value other than "0" is sent as "true", so "1" or "" both give "true".
        restRequest.setComisionista(datos.getComisionista().equals("0") ? "false" : "true");
        referenceRequest.setImporte("0");
        referenceRequest.setReferencia1(referencia);
        referenceRequest.setReferencia2(proveedor.getLabel());
        referenceRequest.setReferencia3("");
        referenceRequest.setClaveProducto(proveedor.getClaveProducto());
        // The number sent is the stored counter + 1, and the counter advances before the request
        // goes out. A failed request therefore still uses up its number: a stored 41 sends "42"
        // and leaves 42.
        referenceRequest.setNumTransaccion(String.valueOf(model.getCounter() + 1));
        model.incrementCounter();
        ArrayList list = new ArrayList();
        list.add(referenceRequest);
        restRequest.setReferencia(list);

        // Reference validation is sent without a token.
        model.validateReference(RequestSigner.signShort(restRequest.toJson()));
    }

    /**
     * Realiza el pago de una referencia con monto
     * @param proveedor proveedor del pago
     * @param referencia referencia del pago
     * @param importe monto a pagar
     * @param comision comisión, no se envía en la solicitud
     * @param token token de autorización
     */
    @Override
    public void requestReferenceAmount(ProveedorPagosEfectivo proveedor, String referencia,
                                       double importe , double comision, String token) {
        Datos datos = model.getDatos();
        RestRequest restRequest = new RestRequest();
        ReferenciaRequest referenceRequest = new ReferenciaRequest();
        restRequest.setComisionista(datos.getComisionista().equals("0") ? "false" : "true");
        // Uses String.valueOf of a double: 150 gives "150.0" and 12345678 gives "1.2345678E7".
        referenceRequest.setImporte(String.valueOf(importe ));
        referenceRequest.setReferencia1(referencia);
        referenceRequest.setReferencia2("");
        referenceRequest.setReferencia3("");
        referenceRequest.setClaveProducto(proveedor.getClaveProducto());
        referenceRequest.setNumTransaccion(String.valueOf(model.getCounter() + 1));
        model.incrementCounter();
        ArrayList list = new ArrayList();
        list.add(referenceRequest);
        restRequest.setReferencia(list);

        // Only these two provider ids go through payService; all others use payReference. Both
        // send the token.
        if (proveedor.getId() == 626 || proveedor.getId() == 31215) {
            model.payService(RequestSigner.signShort(restRequest.toJson()), token);
        } else {
            model.payReference(RequestSigner.signShort(restRequest.toJson()), token);
        }
    }

    @Override
    public Context getContext() {
        return view.getAppContext();
    }

    @Override
    public void hideProgress(){
        view.hideProgress();
    }

    /**
     * Envía a la vista la lista de proveedores de pagos en efectivo
     */
    @Override
    public void showBalance() {
        view.showProviders(model.getProviderList());
    }

    @Override
    public Datos getDatos(){
        return model.getDatos();
    }

    @Override
    public int getCounter() {
        return model.getCounter();
    }

    @Override
    public void showResult(RestResponse response) {
        view.showResult(response);
    }
}
