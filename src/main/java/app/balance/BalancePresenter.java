/*
 * Sits between an ExtendedBalanceView screen and a BalanceRepository. Outgoing requests are built
 * here as JSON, signed with RequestSigner.signShort and passed to the repository. The presenter
 * also implements BalanceView and hands itself to the repository, so asynchronous results return
 * through this class and are forwarded to the screen. Local helpers wrap InputValidator checks and
 * attempt-count rules.
 */
package app.balance;

import android.content.Context;

import app.favorites.FavoriteItem;
import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.data.model.consultasaldo.ConsultaSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONObject;

public class BalancePresenter implements BalanceView {
    private ExtendedBalanceView view;
    private BalanceDataSource repository;
    private InputValidator validator;
    private Configuracion configuration;

    /**
     * The view field is set before the repository is built, because the repository's constructor
     * calls back into getContext, which reads this view.
     */
    public BalancePresenter(ExtendedBalanceView view) {
        this.view = view;
        repository = new BalanceRepository(this);
        validator = new InputValidator();
        // getContext returns the view's application context, so that object must be a
        // Configuracion or this cast throws ClassCastException.
        this.configuration = (Configuracion) getContext();
    }

    @Override
    public void showBalance(ConsultaSaldoResponse response) {
        view.showBalance(response);
    }

    @Override
    public Context getContext() {
        return view.getAppContext();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    public FavoriteItem createRecord(String text, Integer index, String type) {
        return repository.createRecord(text, index, type);
    }

    /**
     * Builds a JSON body with the configured appID, the reference text as "referencia" and
     * keyString as "claveProducto", then sends its signed form; the result arrives later through
     * showBalance.
     */
    public void requestBalance(String text, String keyString) {
        try {
            JSONObject json = new JSONObject();
            json.put("appID", configuration.getAppId());
            json.put("referencia", text);
            json.put("claveProducto", keyString);

            repository.requestBalance(RequestSigner.signShort(json.toString()));
        } catch (Exception exception) {
        }
    }

    @Override
    public void showError(RestResponse restResponse) {
        view.showError(restResponse);
    }

    public String getComisionista() {
        return repository.getComisionista();
    }

    public Datos getStartupData() {
        return repository.getStartupData();
    }

    /**
     * A null product list is replaced by an empty one, so the screen always receives a list.
     */
    public void loadProducts() {
        List productList = repository.getProductList();
        if (productList != null) {
            view.showProducts(productList);
        }else{
            view.showProducts(new ArrayList<>());
        }
    }

    public int getAttemptCount() {
        return repository.getAttemptCount();
    }

    public void incrementAttemptCount() {
        repository.incrementAttemptCount();
    }

    /**
     * The request is serialized with toJson and signed before sending; the token goes out as a
     * Bearer authorization value.
     */
    public void requestTransactionReport(RestRequest request, String token) {
        repository.requestTransactionReport(RequestSigner.signShort(request.toJson()), token);
    }

    /**
     * Allowed when the validator's isPositiveAndEqual check passes for count and minimum;
     * otherwise only counts up to 35 pass, so 35 is allowed and 36 is not.
     */
    public boolean isAttemptAllowed(int count, int minimum) {
        if (validator.isPositiveAndEqual(count, minimum)) {
            return true;
        }
        return count <= 35;
    }

    /**
     * Exact, case-sensitive equality via compareTo; a null a throws NullPointerException.
     */
    public boolean isSameText(String a, String b) {
        return a.compareTo(b) == 0;
    }

    /**
     * Argument order is swapped on purpose: the validator takes the pattern first and the text
     * second.
     */
    public boolean matchesPattern(String text, String pattern) {
        return validator.matchesPattern(pattern, text);
    }
}
