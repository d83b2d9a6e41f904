/*
 * Sits between the payment screen and the remote data source. It builds JSON request bodies, signs
 * them with RequestSigner.signShort and hands them to the data source. Every data-source callback
 * is relayed to the view unchanged. It creates its own PaymentRemoteDataSource, so the view must
 * be able to supply an application context while the presenter is being constructed.
 */
package app.payment;

import android.content.Context;

import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.credito.CreditoMTCResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONObject;

public class PaymentPresenter implements PaymentCallback {
    private PaymentView view;
    private PaymentDataSource dataSource;
    private Configuracion configuration;

    public PaymentPresenter(PaymentView view) {
        this.view = view;
        // The data source's constructor calls back into getAppContext before this constructor
        // finishes. The view's context must therefore already be available here.
        this.dataSource = new PaymentRemoteDataSource(this);
        // ClassCastException if the application object is not a Configuracion. The exception
        // propagates to whoever creates the presenter.
        this.configuration = (Configuracion) getAppContext();
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void showError(String error) {
        view.showError(error);
    }

    @Override
    public void showBalance(SaldoResponse saldoResponse) {
        view.showBalance(saldoResponse);
    }

    @Override
    public void showBalanceError() {
        view.showBalanceError();
    }

    @Override
    public void showPaymentResult(CreditoMTCResponse result) {
        view.showPaymentResult(result);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    /**
     * Sends appID, idCadena, and idEstablecimiento taken from idTienda. The result arrives later
     * through showBalance or showBalanceError. Missing start-up data or a signing failure hides
     * the dialog and shows an error instead of throwing.
     */
    public void fetchBalance() {
        try {
            JSONObject json = new JSONObject();
            json.put("appID", this.configuration.getAppId());
            json.put("idCadena", this.configuration.getStartUpData().getParametros().getDatos().getIdCadena());
            json.put("idEstablecimiento", this.configuration.getStartUpData().getParametros().getDatos().getIdTienda());
            dataSource.loadBalance(RequestSigner.signShort(json.toString()));
        } catch (Exception e) {
            hideLoading();
            showError("Ocurrió un error obteniendo el saldo");
        }

    }

    /**
     * Unlike fetchBalance, the chain id comes from the data source's stored start-up JSON, not
     * from Configuracion. It must be numeric. petUser is sent as IdUsuario, and userId goes to the
     * data source separately.
     */
    public void submitPayment(int petUser, String userId) {
        try {
            StartUpData startUpData = dataSource.getStartUpData();
            // Payment json
            JSONObject json = new JSONObject();
            json.put("IdCadena", Integer.parseInt(startUpData.getParametros().getDatos().getIdCadena()));
            json.put("IdUsuario", petUser);
            json.put("ip", "");
            dataSource.payCredit(RequestSigner.signShort(json.toString()), userId);

        } catch (Exception e) {
            hideLoading();
            showError("Ocurrió un error obteniendo el saldo");
        }

    }
}
