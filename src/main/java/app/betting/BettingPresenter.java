/*
 * Builds and sends the bet status, sale confirmation and payment requests, and passes their
 * results back to the view. Each request is filled from the stored Apuesteria account data,
 * serialized to JSON, signed with RequestSigner.signShort and handed to the repository. The
 * repository reports back through the ApuestaResultView methods this class implements, and these
 * forward each response to the ApuestaResultListener view unchanged. The view has to be assigned
 * before the repository is built, because the repository asks this presenter for the context
 * inside its own constructor.
 */
package app.betting;

import android.content.Context;

import app.ticket.InputValidator;
import app.ticket.RequestSigner;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaRequest;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusRequest;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

import org.json.JSONException;
import org.json.JSONObject;

public class BettingPresenter implements ApuestaResultView {
    private ApuestaStore repository;
    private ApuestaResultListener view;
    private InputValidator helper;

    public BettingPresenter(ApuestaResultListener apuestaResultListener) {
        this.view = apuestaResultListener;
        // view must be assigned first, because BettingRepository's constructor calls getAppContext(),
        // which reads view.
        this.repository = new BettingRepository(this);
        this.helper = new InputValidator();
    }

    public Apuesteria getApuesteria() {
        return repository.getApuesteria();
    }

    public Datos getDatos() {
        return repository.getDatos();
    }

    /**
     * Receives the repository's status result, which is null when the request failed, and forwards
     * it as is.
     */
    @Override
    public void showEstatus(RevisaEstatusResponse response) {
        view.showEstatus(response);
    }

    @Override
    public Context getAppContext() {
        return view.getAppContext();
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    public void checkBetStatus(String ticketNumber) {
        RevisaEstatusRequest obj = new RevisaEstatusRequest(getApuesteria(), ticketNumber);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String payload = gson.toJson(obj);
        repository.checkTicketStatus(RequestSigner.signShort(payload));
    }

    public String getComisionista() {
        return repository.getComisionista();
    }

    /**
     * The JSON is built by hand as {"cuenta":{idCajaCliente, idCajeroSuc, idSucCliente,
     * pwdCajeroSuc}, "boletoNumero", "code"}. The account is read once here, because each
     * getApuesteria call parses the stored startup JSON again.
     */
    public void confirmBetSale(String ticketNumber, String code) {
        JSONObject jSONObject = new JSONObject();
        JSONObject jSONObject2 = new JSONObject();
        try {
            Apuesteria apuesteria = getApuesteria();
            jSONObject2.put("idCajaCliente", apuesteria.getIdCajaCliente());
            jSONObject2.put("idCajeroSuc", apuesteria.getIdCajeroSuc());
            jSONObject2.put("idSucCliente", apuesteria.getIdSucCliente());
            jSONObject2.put("pwdCajeroSuc", apuesteria.getPwdCajeroSuc());
            jSONObject.put("cuenta", jSONObject2);
            jSONObject.put("boletoNumero", ticketNumber);
            jSONObject.put("code", code);
            repository.confirmSale(RequestSigner.signShort(jSONObject.toString()));
        } catch (JSONException e) {
            repository.confirmSale("");
        }
    }

    public int getPendingCount() {
        return repository.getTransactionCounter();
    }

    /**
     * The POS date and time fields are taken in a fixed GMT-5 zone rather than the device zone,
     * and the signed payload goes out together with the bearer token.
     */
    public void payBet(String ticketNumber, String token, float amount) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-5"));
        PagoApuestaRequest pagoApuestaRequest = new PagoApuestaRequest(getApuesteria(), ticketNumber);
        // With the pattern "dd/MM/yyyy HH:mm:ss", characters 0 to 9 are the date part and
        // characters 11 to 18 are the time part, so the space at index 10 is skipped.
        pagoApuestaRequest.setFecha_pos(simpleDateFormat.format(new Date()).substring(0, 10));
        pagoApuestaRequest.setHora_pos(simpleDateFormat.format(new Date()).substring(11, 19));
        // The time field is the current epoch time in milliseconds, written as a decimal string.
        pagoApuestaRequest.setTime(String.valueOf(System.currentTimeMillis()));
        // Only a comisionista value exactly equal to "0" yields "false". A null value throws
        // NullPointerException.
        pagoApuestaRequest.setComisionista(getComisionista().equals("0") ? "false" : "true");
        pagoApuestaRequest.setImporte(amount);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        repository.payBet(
                RequestSigner.signShort(gson.toJson(pagoApuestaRequest)),
                token
        );
    }

    /**
     * Builds the same request as payBet, with fresh date, time and millisecond values taken at the
     * moment of the call, and sends it through the same repository.payBet call.
     */
    public void payBetAgain(String ticketNumber, String token, float amount) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT-5"));
        PagoApuestaRequest pagoApuestaRequest = new PagoApuestaRequest(getApuesteria(), ticketNumber);
        pagoApuestaRequest.setFecha_pos(simpleDateFormat.format(new Date()).substring(0, 10));
        pagoApuestaRequest.setHora_pos(simpleDateFormat.format(new Date()).substring(11, 19));
        pagoApuestaRequest.setTime(String.valueOf(System.currentTimeMillis()));
        pagoApuestaRequest.setComisionista(getComisionista().equals("0") ? "false" : "true");
        pagoApuestaRequest.setImporte(amount);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        repository.payBet(
                RequestSigner.signShort(gson.toJson(pagoApuestaRequest)),
                token
        );
    }

    /**
     * The response is null when the payment call failed. A view that shows it has to handle that
     * case.
     */
    @Override
    public void showPayment(PagoApuestaResponse response) {
        view.showPayment(response);
    }

    /**
     * The response is null for most failures. On a timeout it is a response built by the
     * repository with code -4000.
     */
    @Override
    public void showConfirmation(ConfirmaVentaApuestaResponse confirmResponse) {
        view.showConfirmation(confirmResponse);
    }
}
