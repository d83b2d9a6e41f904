package app.recharge2;

import android.content.Context;

import app.favorites.FavoriteItem;
import app.ticket.InputValidator;
import app.ticket.RequestSigner;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Presenter of the airtime screen. Its data source is built with this presenter as callback and
 * reports the sale back through it.
 */
public class CommandChannel implements RestCallback {

    private final RechargeView view;
    private final SessionContract repository;
    private final InputValidator validator;

    public CommandChannel(RechargeView view) {
        // view must be set first: the data source reads the context through getContext.
        this.view = view;
        this.repository = new SessionContractImpl(this);
        this.validator = new InputValidator();
    }

    /** Shows the airtime providers from the startup data. */
    public void start() {
        view.showCompanies(repository.getProviders());
    }

    public FavoriteItem findFavorite(String reference, Integer tab, String extra) {
        return repository.findFavorite(reference, tab, extra);
    }

    /** A phone number holds digits only. */
    public boolean isValidReference(String number) {
        return !validator.isEmptyText(number) && validator.isDigitsOnly(number);
    }

    /** Only 10-digit numbers can be topped up. */
    public boolean isSupportedReference(String number) {
        return number.length() == 10;
    }

    public boolean numbersMatch(String number, String confirmation) {
        return validator.isEqualText(number, confirmation);
    }

    public int getTransactionCount() {
        return repository.getTransactionCounter();
    }

    public void incrementTransactionCount() {
        repository.incrementTransactionCounter();
    }

    public Datos getStartupData() {
        return repository.getStartupData();
    }

    /** The store's comisionista flag; "0" is sent as false. */
    public String getEstablishmentFlag() {
        return repository.getComisionista();
    }

    /** The data source receives the signed JSON, not the raw request. */
    public void sendRecharge(RestRequest request, String token) {
        repository.sellAirtime(RequestSigner.signShort(request.toJson()), token);
    }

    @Override
    public void onRestResponse(RestResponse response) {
        view.showResponse(response);
    }

    @Override
    public void dismissProgress() {
        view.dismissProgress();
    }

    @Override
    public Context getContext() {
        return view.getAppContext();
    }
}
