/*
 * Connects the credit dialog to a CreditRepositoryImpl, which it creates with itself as the
 * context holder so the repository can reach the dialog's application context. Startup data reads
 * and the shown flag are passed straight through, and it builds the signed request used after
 * login.
 */
package obvalor;

import android.content.Context;

import app.ticket.RequestSigner;
import app.ticket.InputValidator;

import mx.com.calvanex.mtcapp.data.model.startup.CreditoPreAprobado;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

import org.json.JSONObject;

public class CreditPresenter implements ContextHolder {

    private ContextProvider view;
    private CreditRepository repository;
    private InputValidator validator;

    public CreditPresenter(ContextProvider view) {
        this.view = view;
        this.repository = new CreditRepositoryImpl(this);
        this.validator = new InputValidator();
    }

    @Override
    public Context getAppContext() {
        return this.view.getAppContext();
    }

    public Datos getDatos() {
        return repository.getDatos();
    }

    public CreditoPreAprobado getPreApprovedCredit() {
        return repository.getPreApprovedCredit();
    }

    /**
     * Builds JSON text with an empty Access_token, IdCadena and IdCajero, then signs it with
     * RequestSigner.signShort. Any failure returns an empty string, which openTokenPage reports as
     * a data error.
     */
    public String buildSignedRequest(int idCajero, int idCadena) {
        try {
            JSONObject object = new JSONObject();
            object.put("Access_token", "");
            object.put("IdCadena", idCadena);
            object.put("IdCajero", idCajero);
            return RequestSigner.signShort(object.toString());
        } catch (Exception e) {
            return "";
        }
    }

    public void markShown() {
        repository.markShown();
    }
}
