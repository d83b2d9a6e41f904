/*
 * Connects a CobroView screen to a ChargePresenter. Request objects are serialized to JSON, signed
 * with RequestSigner.signShort and passed to the presenter, and results coming back through the
 * RestResponseView callbacks are forwarded to the screen. The presenter is built with this handler
 * as its view, so its context and every callback it makes route through here to host.
 */
package app.payment3;

import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeRequest;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class ChargeHandler implements RestResponseView {

    private CobroView host;
    private CobroDataSource presenter;

    /**
     * host must be assigned before the presenter is built, because the presenter's constructor
     * asks this handler for a context at once, and that reads host.
     */
    public ChargeHandler(CobroView contract) {
        host = contract;
        presenter = new ChargePresenter(this);
    }

    @Override
    public void hideProgress() {
        host.hideProgress();
    }

    @Override
    public void showClabe() {
        // Called when the screen opens and after a new CLABE is saved.
        host.showClabe(presenter.getClabe());
    }

    @Override
    public void showCobroError(RestResponse restResponse) {
        host.showCobroError(restResponse);
    }

    @Override
    public void showCobroSuccess(RestResponse restResponse) {
        host.showCobroResponse(restResponse);
    }

    @Override
    public android.content.Context getContext() {
        return host.getAppContext();
    }

    public void registerClabe(AltaCuentaClabeRequest request, String key) {
        presenter.registerClabe(RequestSigner.signShort(request.toJson()));
    }

    /**
     * key is passed on as the token that the presenter sends in a Bearer authorization value.
     */
    public void requestCharge(RestRequest request, String key) {
        presenter.requestCodiCharge(RequestSigner.signShort(request.toJson()), key);
    }

    public void requestRefund(RestRequest request, String key) {
        presenter.queryCharge(RequestSigner.signShort(request.toJson()), key);
    }

    public void requestSpeiCharge(RestRequest request, String key) {
        presenter.requestSpeiCharge(RequestSigner.signShort(request.toJson()), key);
    }

    public void showAccounts() {
        host.showProveedores(presenter.getProveedores());
    }

    public int getAttempts() {
        return presenter.getAttempts();
    }

    public void incrementAttempts() {
        presenter.incrementAttempts();
    }

    public Datos getData() {
        return presenter.getDatos();
    }
}
