/*
 * Connects a deposit screen to its presenter. Screen actions such as requesting accounts,
 * submitting a deposit or registering a CLABE go to the presenter. The presenter's results come
 * back through the DepositView callbacks and are passed on to the screen. Request objects are
 * serialized to JSON and signed here before the presenter sends them.
 */
package app.deposit;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.data.model.depositos.DepositoRechazado;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoResponse;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositosRequest;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Cuenta;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Tipo;

public class DepositController implements DepositView {

    private final DepositScreen screen;
    private final DepositPresenter presenter;
    private final InputValidator validator = new InputValidator();

    /**
     * The screen is assigned before the presenter is created because the presenter's constructor
     * immediately asks for a Context, which this class fetches from the screen.
     */
    DepositController(DepositScreen screen) {
        this.screen = screen;
        this.presenter = new DepositPresenter(this);
    }

    @Override
    public void showAccounts(List items) {
        // A null list is replaced with an empty one, so the screen always receives a list; the
        // transactions callback below passes its value through unchanged, null included.
        if (items != null) {
            screen.showAccounts(items);
        } else {
            screen.showAccounts(new ArrayList<>());
        }
    }

    @Override
    public void showDeposits(List items) {
        if (items != null) {
            screen.showDeposits(items);
        } else {
            screen.showDeposits(new ArrayList<>());
        }
    }

    @Override
    public void showTransactions(List transactions) {
        screen.showTransactions(transactions);
    }

    @Override
    public void showDepositResult(DepositoResponse deposito) {
        screen.showDepositResult(deposito);
    }

    @Override
    public Context getContext() {
        return screen.getAppContext();
    }

    @Override
    public void hideProgress() {
        screen.hideProgress();
    }

    @Override
    public void showError(String message) {
        screen.showError(message);
    }

    /**
     * The request is turned into JSON and signed with RequestSigner.signShort, and the presenter
     * receives only the signed string.
     */
    public void registerClabe(AltaCuentaClabeRequest requestBean) {
        presenter.registerClabe(RequestSigner.signShort(requestBean.toJson()));
    }

    public void requestAccounts() {
        presenter.showAccounts();
    }

    public Datos getDatos() {
        return presenter.getDatos();
    }

    /**
     * Called after the presenter has saved the new account, so the number read back here comes
     * from the freshly stored data; it is an empty string when no STP account is stored.
     */
    @Override
    public void onClabeRegistered() {
        screen.showClabe(presenter.getAccountNumber());
    }

    public void checkRejectedDeposit() {
        presenter.checkRejectedDeposit();
    }

    public void fetchTransactions(String startDate) {
        presenter.fetchTransactions(startDate);
    }

    public List getAccountTypes() {
        return presenter.getAccountTypes();
    }

    public void showPendingDeposits() {
        presenter.showPendingDeposits();
    }

    public List getAccountList() {
        return presenter.getAccountList();
    }

    public String getStoredString() {
        return presenter.getStoredString();
    }

    /**
     * The request is serialized and signed as in registerClabe, while appId and token are passed
     * along unsigned.
     */
    public void submitDeposit(DepositosRequest depositosRequest, String appId, String token) {
        presenter.submitDeposit(RequestSigner.signShort(depositosRequest.toJson()), appId, token);
    }

    public void saveToken(String token) {
        presenter.saveToken(token);
    }

    public boolean isValidClabe(String text) {
        return validator.isEmptyText(text);
    }

    /**
     * True when the account has no id; Tipo items are checked the same way further down.
     */
    public boolean isAccountMissingClabe(Cuenta item) {
        return item.getId() == null;
    }

    public boolean isValidNumber(String text) {
        return validator.isEmptyText(text);
    }

    public boolean isTypeMissing(Tipo item) {
        return item.getId() == null;
    }

    public boolean isValidReference(String text) {
        return validator.isEmptyText(text);
    }

    public boolean isValidAmount(String text) {
        return validator.isEmptyText(text);
    }

    @Override
    public void showRejectedDeposit(DepositoRechazado rejected) {
        screen.showRejectedDeposit(rejected);
    }
}
