/*
 * Sends the two QR payment calls to the API on the io scheduler and hands each outcome back to its
 * listener on the Android main thread. Both calls follow the same shape: hide the progress
 * indicator, then pass on the response, a made-up timeout response with code -4000, or null for
 * any other error. It also reads the startup parameters, the session token and the transaction
 * counter from a SessionStore built on the listener's context. The listener must therefore already
 * be able to supply a context when the constructor runs.
 */
package app.contract;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import com.google.gson.Gson;

import io.reactivex.Observer;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoCobroResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PaymentRepository implements PaymentDataSource {

    /**
     * Receives every result, and is also the source of the context used by the constructor and by
     * loadStartUpData.
     */
    private PaymentView listener;
    private Configuracion config;
    private ApiService apiService;
    private SessionStore storage;

    public PaymentRepository(PaymentView listener) {
        this.listener = listener;
        // The context comes through the listener chain, and the cast requires it to be a
        // Configuracion instance, otherwise a ClassCastException is thrown here.
        config = (Configuracion) getContext();
        apiService = ApiClient.getInstance().getService();
        storage = new SessionStore(getContext());
    }

    @Override
    public void queryPayment(String encryptedPayload) {
        // The payload is sent as given; because the Observer is raw, onNext receives Object and
        // has to cast it.
        apiService.queryQrPayment(encryptedPayload).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> result).subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        listener.hideProgress();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.hideProgress();
                        // Only the two timeout types become a response object. The -4000 code and
                        // its message ask the user to check the transaction report, instead of the
                        // generic failure that null leads to on the screen.
                        if ((throwable instanceof SocketTimeoutException) || (throwable instanceof TimeoutException)) {
                            ConsultaPagoResponse timeoutResponse = new ConsultaPagoResponse();
                            timeoutResponse.setCodigoRespuesta(-4000);
                            timeoutResponse.setMensajeRespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            listener.showPaymentStatus(timeoutResponse);
                        } else {
                            // Any other failure is reported as null, which the QR payment screen
                            // turns into an application error with code -1000.
                            listener.showPaymentStatus(null);
                        }
                    }

                    // Progress is hidden before delivery; onComplete hides it again, which is
                    // harmless because the screen only dismisses a dialog that is showing.
                    public void onResponse(ConsultaPagoResponse result) {
                        listener.hideProgress();
                        listener.showPaymentStatus(result);
                    }

                    @Override
                    public void onNext(Object result) {
                        onResponse((ConsultaPagoResponse) result);
                    }
                });
    }

    @Override
    public void generateCharge(String encryptedPayload, String auth) {
        // The auth value is sent as a bearer credential; the presenter passes the request id
        // returned by the login dialog.
        apiService.generateQrCharge(encryptedPayload, "Bearer " + auth).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> result).subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        listener.hideProgress();
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        listener.hideProgress();
                        // Same timeout handling as queryPayment, but the made-up response goes to
                        // showChargeCode.
                        if ((throwable instanceof SocketTimeoutException) || (throwable instanceof TimeoutException)) {
                            GeneraCodigoCobroResponse timeoutResponse = new GeneraCodigoCobroResponse();
                            timeoutResponse.setCodigoRespuesta(-4000);
                            timeoutResponse.setMensajeRespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            listener.showChargeCode(timeoutResponse);
                        } else {
                            listener.showChargeCode(null);
                        }
                    }

                    public void onResponse(GeneraCodigoCobroResponse t) {
                        listener.hideProgress();
                        listener.showChargeCode(t);
                    }

                    @Override
                    public void onNext(Object result) {
                        onResponse((GeneraCodigoCobroResponse) result);
                    }
                });
    }

    @Override
    public Datos getData() {
        // Parses the stored startup JSON again on every call, then walks down to the store data.
        return loadStartUpData().getParametros().getDatos();
    }

    @Override
    public int getAttempts() {
        return storage.getTransactionCounter();
    }

    @Override
    public void incrementAttempts() {
        // Stores the current count plus one, so a counter of 5 becomes 6; the presenter reads the
        // old value before calling this.
        storage.setTransactionCounter(getAttempts() + 1);
    }

    public StartUpData loadStartUpData() {
        Gson gson = new Gson();
        if (storage == null) {
            storage = new SessionStore(getContext());
        }
        // Gson returns null when the stored JSON string is null, and getData would then fail on
        // the chained calls.
        return gson.fromJson(storage.getStartUpJson(), StartUpData.class);
    }

    @Override
    public String getToken() {
        return storage.getToken();
    }

    public Context getContext() {
        // The chain ends at the fragment's getAppContext, so this is the application context, not
        // the activity.
        return listener.getContext();
    }
}
