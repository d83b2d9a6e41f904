/*
 * Sits between the QR payment screen and the repository. It is the repository's listener,
 * forwarding each result and each context request to the screen. It builds the JSON request bodies
 * for the two API calls, and it holds the amount rules the screen's validation uses.
 */
package app.contract;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoRequest;
import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoCobroResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoUFRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public class QrPaymentPresenter implements PaymentView {

    private PaymentHost view;
    private PaymentDataSource repository;
    private InputValidator validator;

    public QrPaymentPresenter(PaymentHost view) {
        this.view = view;
        this.repository = new PaymentRepository(this);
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

    public void consultPayment(String shortCode) {
        // With HTML escaping off, characters such as = and & stay literal in the JSON rather than
        // becoming unicode escapes before RequestSigner.signShort receives it.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        ConsultaPagoRequest request = new ConsultaPagoRequest();
        // The short code is the charge id taken from the generated QR data.
        request.setShort_code(shortCode);
        request.setReference_number("");
        request.setUsuario_final(true);
        repository.queryPayment(RequestSigner.signShort(gson.toJson(request)));
    }

    public Datos getDatos() {
        return repository.getData();
    }

    public void generateQr(Double amount, String description, String shortCode) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        GeneraCodigoUFRequest request = new GeneraCodigoUFRequest();
        request.setAmount(amount);
        request.setDescription(description);
        request.setReference("");
        request.setShort_code("");
        // The number is read before the increment, so a counter of 5 is sent as 5 and stored as 6.
        request.setNumTransaccion(repository.getAttempts());
        // The QR expires after 10 minutes, sent as text.
        request.setExpiration_minutes("10");
        request.usuario_final = true;
        repository.incrementAttempts();
        // shortCode here is the login request id, which the repository sends as the bearer
        // credential.
        repository.generateCharge(RequestSigner.signShort(gson.toJson(request)), shortCode);
    }

    public int getCounter() {
        return repository.getAttempts();
    }

    public String getToken() {
        return repository.getToken();
    }

    public boolean amountsMatch(String amount, String confirmation) {
        return amount.compareTo(confirmation) == 0;
    }

    public boolean isPositiveAmount(String amount) {
        try {
            // Empty text, non-numeric text, 0 and negative values all give false; "0.01" gives
            // true.
            return !validator.isEmptyText(amount) && Double.parseDouble(amount) > 0.0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isWithinLimit(String amount) {
        try {
            // Text that does not parse fails the limit check as well.
            return Double.parseDouble(amount) <= 10000.0;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isEmptyAmount(String amount) {
        return validator.isEmptyText(amount);
    }

    @Override
    public void showPaymentStatus(ConsultaPagoResponse response) {
        view.showPaymentStatus(response);
    }

    @Override
    public void showChargeCode(GeneraCodigoCobroResponse response) {
        view.showChargeCode(response);
    }
}
