/*
 * Sends signed ticket status, sale confirmation and payment requests through the shared ApiService
 * and reports each outcome to an ApuestaResultView. Every result or failure first hides the
 * loading indicator and then calls the matching show method. Account and commission data come from
 * the startup JSON kept in SessionStore, deserialized with Gson into StartUpData. The constructor
 * calls callback.getAppContext() twice, so the callback must be able to supply its context while
 * it is still being constructed.
 */
package app.betting;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import com.google.gson.Gson;


import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.RevisaEstatusResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;


/**
 * Each request is sent on the io scheduler and its result comes back on the main thread to the
 * callback. Startup values are parsed again from the stored JSON on every getter call.
 */
public class BettingRepository implements ApuestaStore {

    private Configuracion config;
    private ApuestaResultView callback;
    private ApiService api;
    private SessionStore storage;

    public BettingRepository(ApuestaResultView callback) {
        this.callback = callback;
        // The application context has to be a Configuracion. A context of any other class makes
        // this cast throw ClassCastException.
        this.config = (Configuracion) callback.getAppContext();
        this.api = ApiClient.getInstance().getService();
        storage = new SessionStore(callback.getAppContext());
    }

    @Override
    public Apuesteria getApuesteria() {
        return loadStartUpData().getParametros().getApuesteria();
    }

    @Override
    public Datos getDatos() {
        return loadStartUpData().getParametros().getDatos();
    }

    @Override
    public int getTransactionCounter() {
        return storage.getTransactionCounter();
    }

    @Override
    public void payBet(String signedRequest, String token) {
        // The token is sent as a Bearer authorization value. Failures reach the view as
        // showPayment(null).
        api.payBet(signedRequest, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(given0 -> identityPago((PagoApuestaResponse) given0))
                .subscribe(new Observer() {
            // On success, onNext has already hidden the loading indicator, so hideLoading is
            // called twice for one successful request.
            @Override
            public void onComplete() {
                callback.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            // RxJava delivers either onError or onComplete, never both. That is why the loading
            // indicator is hidden here as well.
            @Override
            public void onError(Throwable throwable) {
                callback.hideLoading();
                callback.showPayment(null);
            }

            @Override
            public void onNext(Object value) {
                handlePayment((PagoApuestaResponse) value);
            }

            private void handlePayment(PagoApuestaResponse response) {
                callback.hideLoading();
                callback.showPayment(response);
            }
        });
    }

    @Override
    public String getComisionista() {
        // The comisionista field of the stored Datos. payBet compares it with "0".
        return loadStartUpData().getParametros().getDatos().getComisionista();
    }

    @Override
    public void confirmSale(String signedRequest) {
        // Unlike payBet, no authorization header is sent; the signed request is the only argument.
        api.confirmPayment(signedRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(given0 -> identityConfirma((ConfirmaVentaApuestaResponse) given0))
                .subscribe(new Observer() {
            @Override
            public void onComplete() {
                callback.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable throwable) {
                callback.hideLoading();
                // On a timeout the sale may still have gone through, so report a dedicated code
                if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                    ConfirmaVentaApuestaResponse fallback = new ConfirmaVentaApuestaResponse();
                    // The -4000 code lets the view tell a timeout, after which the sale may have
                    // been recorded, apart from other failures, which arrive as null.
                    fallback.setCodigoRespuesta(-4000);
                    fallback.setMensajeRespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                    callback.showConfirmation(fallback);
                } else {
                    callback.showConfirmation(null);
                }
            }

            @Override
            public void onNext(Object value) {
                handleConfirmation((ConfirmaVentaApuestaResponse) value);
            }

            private void handleConfirmation(ConfirmaVentaApuestaResponse response) {
                callback.hideLoading();
                callback.showConfirmation(response);
            }
        });
    }

    @Override
    public void checkTicketStatus(String signedRequest) {
        // Any failure, including a timeout, reaches the view as showEstatus(null).
        api.getTicketStatus(signedRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(given0 -> identityRevisa((RevisaEstatusResponse) given0))
                .subscribe(new Observer() {
            @Override
            public void onComplete() {
                callback.hideLoading();
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onError(Throwable throwable) {
                callback.hideLoading();
                callback.showEstatus(null);
            }

            @Override
            public void onNext(Object value) {
                handleEstatus((RevisaEstatusResponse) value);
            }

            private void handleEstatus(RevisaEstatusResponse response) {
                callback.hideLoading();
                callback.showEstatus(response);
            }
        });
    }

    /**
     * These identity methods exist only to give the map steps a typed function. Each returns its
     * argument.
     */
    private static ConfirmaVentaApuestaResponse identityConfirma(ConfirmaVentaApuestaResponse r) {
        return r;
    }

    private static PagoApuestaResponse identityPago(PagoApuestaResponse r) {
        return r;
    }

    private static RevisaEstatusResponse identityRevisa(RevisaEstatusResponse r) {
        return r;
    }

    public Context getContext() {
        return callback.getAppContext();
    }

    /**
     * Gson.fromJson returns null for a null or empty string, so if no startup JSON is stored, the
     * getters above throw NullPointerException on getParametros().
     */
    public StartUpData loadStartUpData() {
        Gson gson = new Gson();
        // The constructor always sets storage, so this branch runs only if storage has been
        // cleared to null afterwards.
        if (storage == null) {
            storage = new SessionStore(getContext());
        }
        return gson.fromJson(storage.getStartUpJson(), StartUpData.class);
    }
}
