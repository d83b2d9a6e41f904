/*
 * Forwards requests from a pin list screen to a PinesModel and relays results back to the screen.
 * The presenter hands itself to PinesModelImpl, so the model can reach the context, progress and
 * response callbacks through the PinesBaseView methods, which pass straight to the view. Two input
 * checks, an email pattern and a minimum password length, sit beside the forwarding.
 */
package account;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

import app.favorites.FavoriteItem;

public class AccountPresenter implements PinesBaseView {

    private final PinesListView view;
    private final PinesModel repository;
    private final InputValidator validator;

    public AccountPresenter(PinesListView view) {
        this.view = view;
        this.repository = new PinesModelImpl(this);
        this.validator = new InputValidator();
    }

    @Override
    public Context getContext() {
        return view.getAppContext();
    }

    @Override
    public void hideProgress() {
        view.hideProgress();
    }

    public FavoriteItem fetchRemote(String session, Integer timeout, String cousin) {
        return repository.findFavorite(session, timeout, cousin);
    }

    public String getComisionista() {
        return repository.getComisionista();
    }

    @Override
    public void showResponse(RestResponse result) {
        view.showResponse(result);
    }

    public Datos getStartUpData() {
        return repository.getDatos();
    }

    public void showBets() {
        // A null list from the model becomes an empty ArrayList, so the view always receives a
        // list.
        if (repository.getPines() != null) {
            view.showList(repository.getPines());
        } else {
            view.showList(new ArrayList<>());
        }
    }

    public int getAttempts() {
        return repository.getPinCount();
    }

    public void saveRequest(RestRequest request, String token) {
        // The request is serialized to JSON and run through RequestSigner.signShort, and only that
        // signed string and the token reach the model.
        String json = request.toJson();
        String enc = RequestSigner.signShort(json);
        repository.requestRestData(enc, token);
    }

    public void clearSession() {
        repository.incrementPinCount();
    }

    public boolean isValidEmail(String target) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(target);
        return matcher.find();
    }

    public boolean isInvalidPassword(String input) {
        // A 9-character input counts as invalid and a 10-character one passes, unless
        // InputValidator reports it as empty.
        return validator.isEmptyText(input) || input.length() < 10;
    }
}
