/*
 * Calls the balance API and reads the stored startup data. payWithCard and payWithQr send a signed
 * body with a Bearer token on an IO thread and deliver the result on the main thread through
 * PurchaseCallback, hiding the loading indicator before each result or error. Timeouts become a
 * built response with code -4000, and other errors a null response. Commission rates and user data
 * are read by parsing the startup JSON from SessionStore again on each call.
 */
package app.cardbalance;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoConTarjetaResponse;
import mx.com.calvanex.mtcapp.data.model.saldotarjeta.SaldoTarjetaQRResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PurchaseService {
    /**
     * The PurchasePresenter that created this service; every result and context request goes
     * through it.
     */
    private PurchaseCallback callback;
    private SessionStore startUpStorage;
    private Configuracion config;
    private ApiService api;

    public PurchaseService(PurchaseCallback callback) {
        this.callback = callback;
        // The Application context is cast to Configuracion, so the host application must be of
        // that type.
        config = (Configuracion) provideContext();
        api = ApiClient.getInstance()
                .getService();
        startUpStorage = new SessionStore(provideContext());
    }

    public void payWithCard(String requestSigned, String token) {
        try {
            // Subscribes on the IO scheduler and observes on the main thread, so every callback
            // below runs on the UI thread. The map step only casts the raw item to
            // SaldoConTarjetaResponse.
            api.depositWithCard(requestSigned, "Bearer " + token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(response -> passThroughCardResponse((SaldoConTarjetaResponse) response))
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable){ }

                        @Override
                        public void onComplete(){
                            callback.hideLoading();
                        }

                        @Override
                        public void onError(Throwable e){
                            callback.hideLoading();

                            // Either timeout type is reported as code -4000 with a timeout
                            // message; any other error passes null, which the fragment shows as
                            // code -1000.
                            if (e instanceof SocketTimeoutException || e instanceof TimeoutException){
                                SaldoConTarjetaResponse result = new SaldoConTarjetaResponse();
                                result.setCodigoRespuesta(-4000);
                                result.setMensajeRespuesta("Se agotó el tiempo de respuesta");
                                callback.showCardPurchaseResult(result);
                            } else {
                                callback.showCardPurchaseResult(null);
                            }
                        }

                        public void onResponse(SaldoConTarjetaResponse res){
                            callback.hideLoading();
                            callback.showCardPurchaseResult(res);
                        }

                        @Override
                        public void onNext(Object res){
                            // Hands the response to onResponse, which hides loading and forwards
                            // it; onComplete then hides loading again.
                            onResponse((SaldoConTarjetaResponse) res);
                        }
                    });
        } catch (Exception e) {
            // Catches only failures thrown while building or subscribing the chain; network errors
            // arrive through onError instead.
            callback.hideLoading();
            callback.showError("No se pudo realizar la compra");
        }
    }

    /**
     * Same flow as payWithCard against the QR endpoint, with SaldoTarjetaQRResponse in every
     * callback.
     */
    public void payWithQr(String requestSigned, String token) {
        try {
            api.getQrBalance(requestSigned, "Bearer " + token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(response -> passThroughQrResponse((SaldoTarjetaQRResponse) response))
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable){ }

                        @Override
                        public void onComplete(){
                            callback.hideLoading();
                        }

                        @Override
                        public void onError(Throwable e){
                            callback.hideLoading();

                            if (e instanceof SocketTimeoutException || e instanceof TimeoutException){
                                SaldoTarjetaQRResponse result = new SaldoTarjetaQRResponse();
                                result.setCodigoRespuesta(-4000);
                                result.setMensajeRespuesta("Se agotó el tiempo de respuesta");
                                callback.showQrPurchaseResult(result);
                            } else {
                                callback.showQrPurchaseResult(null);
                            }
                        }

                        public void onResponse(SaldoTarjetaQRResponse res){
                            callback.hideLoading();
                            callback.showQrPurchaseResult(res);
                        }

                        @Override
                        public void onNext(Object res){
                            onResponse((SaldoTarjetaQRResponse) res);
                        }
                    });
        } catch (Exception e) {
            callback.hideLoading();
            callback.showError("No se pudo realizar la compra");
        }
    }

    /**
     * Return their argument unchanged; the map steps call them after casting the raw item.
     */
    private static SaldoConTarjetaResponse passThroughCardResponse(SaldoConTarjetaResponse response) {
        return response;
    }

    private static SaldoTarjetaQRResponse passThroughQrResponse(SaldoTarjetaQRResponse response) {
        return response;
    }

    public float getCardCommissionRate(){
        try {
            // Parses the ComisionTDC label as a percentage that PurchasePresenter divides by 100;
            // a missing link in the chain or a non-numeric label returns -1.
            return Float.parseFloat(
                    getStartUpData()
                            .getParametros()
                            .getExtra()
                            .getComisionTDC()
                            .getLabel()
            );
        } catch (Exception e){
            return -1;
        }
    }

    public float getQrCommissionRate(){
        try {
            // Same lookup for the ComisionQR label.
            return Float.parseFloat(
                    getStartUpData()
                            .getParametros()
                            .getExtra()
                            .getComisionQR()
                            .getLabel()
            );
        } catch (Exception e){
            return -1;
        }
    }

    public Datos getUserData(){
        // Has no catch, so missing startup data throws to the caller; executePurchase catches it.
        return getStartUpData()
                .getParametros()
                .getDatos();
    }

    public StartUpData getStartUpData(){
        // Deserializes the stored JSON again on each call, so it reflects whatever SessionStore
        // holds now. Gson returns null for a null string, which then fails in the callers' chained
        // getters.
        Gson gson = new Gson();
        // Recreates the store from the callback's context if it is ever null.
        if (startUpStorage == null)
            startUpStorage = new SessionStore(provideContext());

        String startUpJson = startUpStorage.getStartUpJson();

        return gson.fromJson(startUpJson, StartUpData.class);
    }

    public Context provideContext() {
        return callback.provideContext();
    }
}
