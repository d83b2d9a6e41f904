/*
 * Sits between the fragment and AccountLoader. It forwards data and balance to the screen and
 * turns a balance request into a signed JSON body.
 */
package account2;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountPresenter implements AccountView {
    private final InputValidator requestHelper = new InputValidator();
    private final AccountScreen view;
    private final AccountLoader loader;
    private final Configuracion configuracion;

    public AccountPresenter(AccountScreen view) {
        // This must be set before the loader is built, because the loader's constructor calls
        // getHostContext, which reads view.
        this.view = view;
        loader = new AccountLoader(this);
        configuracion = (Configuracion) getHostContext();
    }

    @Override
    public void showData(Datos datos) {
        view.showData(datos);
    }

    @Override
    public Context getHostContext() {
        return view.getHostContext();
    }

    public void loadAccount() {
        loader.loadAccount();
    }

    /**
     * Builds a JSON object with appID, idCadena and idEstablecimiento, signs its string with
     * RequestSigner.signShort and passes the result to fetchBalance. If a put fails, the error is
     * only printed and the partly filled body is still sent.
     */
    public void requestBalance(String idCadena, String idEstablecimiento) {
        JSONObject body = new JSONObject();
        try {
            body.put("appID", configuracion.getAppId());
            body.put("idCadena", idCadena);
            body.put("idEstablecimiento", idEstablecimiento);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loader.fetchBalance(RequestSigner.signShort(body.toString()));
    }

    @Override
    public void showBalance(SaldoResponse balance) {
        view.showBalance(balance);
    }
}
