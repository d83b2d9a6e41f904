/*
 * Connects a request screen to a RequestSource. The presenter serializes request models to JSON,
 * signs them with RequestSigner.signShort and hands them to the source. The source answers
 * asynchronously through the RequestCallback methods here, and each of those forwards to the
 * screen.
 */
package app.request;

import android.content.Context;

import app.ticket.RequestSigner;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.sim.InformacionDN;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class RequestPresenter implements RequestCallback {
    RequestScreen screen;
    RequestSource source;

    /**
     * The screen must be set before the source is built, since the source's constructor calls
     * getContext, which reads screen.
     */
    public RequestPresenter(RequestScreen screen) {
        this.screen = screen;
        this.source = new RequestSourceImpl(this);
    }

    @Override
    public void showDnNumber(String dato) {
        screen.showDnNumber(dato);
    }

    @Override
    public void showRestResult(RestResponse result) {
        screen.showRestResult(result);
    }

    /**
     * Failures are forwarded to screen.showRestResult, so the screen receives successes and
     * failures through the same method and must handle a null response.
     */
    @Override
    public void showRestFailure(RestResponse failure) {
        screen.showRestResult(failure);
    }

    @Override
    public Context getContext() {
        return screen.getAppContext();
    }

    @Override
    public void hideLoading() {
        screen.hideLoading();
    }

    /**
     * The token is passed raw; the source adds the "Bearer " prefix.
     */
    public void sendRestUpdate(RestRequest dato, String bearerToken) {
        source.sendRestUpdate(RequestSigner.signShort(dato.toJson()), bearerToken);
    }


    /**
     * The source's returned list is ignored; banners reach the screen later through showCarousels.
     */
    public void fetchCarousels(String carouselType) {
        source.fetchCarousels(carouselType);
    }
    public void sendRestRequest(RestRequest dato, String bearerToken) {
        source.sendRestRequest(RequestSigner.signShort(dato.toJson()), bearerToken);
    }

    public void fetchDnInfo(InformacionDN dn) {
        source.fetchDnInfo(RequestSigner.signShort(dn.toJson()));
    }

    public Datos getDatos() {
        return source.getDatos();
    }

    public void loadPromotions() {
        screen.showPromotions(source.getPromotions());
    }

    @Override
    public void showCarousels(List carousels) {
        screen.showCarousels(carousels);
    }

    public int getRetryCount() {
        return source.getRetryCount();
    }

    /**
     * Persists the incremented count through the source's session store, so it outlives this
     * presenter.
     */
    public void incrementAttempts() {
        source.incrementAttempts();
    }

    public boolean isValidEmail(String email) {
        String emailRegEx = "^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

        Pattern pattern = Pattern.compile(emailRegEx);
        Matcher matcher = pattern.matcher(email);
        return matcher.find();
    }

}
