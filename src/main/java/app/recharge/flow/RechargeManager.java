/*
 * Links RechargeView to a RemoteRechargeDataSource that it creates with itself as the owner. Calls
 * from the view pass to the data source, and the data source's context, hideLoading and showResult
 * calls pass back to the view. Before sending, the request is serialised to JSON and signed, so
 * the data source only handles the signed string.
 */
package app.recharge.flow;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class RechargeManager {

    private RechargeView view;
    private RechargeDataSource dataSource;
    private InputValidator validator;

    public RechargeManager(RechargeView view) {
        this.view = view;
        this.dataSource = new RemoteRechargeDataSource(this);
        validator = new InputValidator();
    }

    public void hideLoading() {
        view.hideLoading();
    }

    public String getComisionista() {
        return dataSource.getComisionista();
    }

    public Datos getUserData() {
        return dataSource.getUserData();
    }

    public void loadCountries() {
        view.showCountries(dataSource.getCountries());
    }

    public int getAttemptCount() {
        return dataSource.getAttemptCount();
    }

    public Context getContext() {
        return view.getAppContext();
    }

    public void showResult(RestResponse restResponse) {
        view.showResult(restResponse);
    }

    public void incrementAttemptCount() {
        dataSource.incrementAttemptCount();
    }

    public void submitRecharge(RestRequest restRequest, String token) {
        // Uses the same short signature over the request JSON as the eSIM presenter.
        String signedRequest = RequestSigner.signShort(restRequest.toJson());
        dataSource.submitRecharge(signedRequest, token);
    }

    /**
     * Both strings must pass the digits-only check before an exact, case-sensitive string
     * comparison. For example, "0551" and "551" are not the same number.
     */
    public boolean isSameNumber(String a, String b) {
        if (!validator.isDigitsOnly(a) || !validator.isDigitsOnly(b))
            return false;
        return a.compareTo(b) == 0;
    }
}
