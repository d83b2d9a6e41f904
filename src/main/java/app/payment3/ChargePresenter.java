/*
 * Serves the charge screen by reading start-up settings and an attempt counter from SessionStore,
 * and by sending signed charge, charge-query and CLABE-registration requests through ApiService.
 * Each request runs on an I/O thread and reports on the main thread to the RestResponseView, which
 * is the ChargeHandler given to the constructor; a timeout is turned into a failed RestResponse
 * built locally. Stored start-up data is JSON parsed with Gson on every read. CLABE registration
 * writes the new account into that data, saves it and then asks the view to read the CLABE again.
 */
package app.payment3;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import android.widget.Toast;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class ChargePresenter implements CobroDataSource {

    /**
     * Receives every result and is also the source of the context used for configuration and
     * storage.
     */
    private RestResponseView view;
    private SessionStore cache;
    /**
     * The application context cast to Configuracion; it holds the in-memory start-up data and is
     * the context used for the error Toast.
     */
    private Configuracion config;
    private ApiService api;

    /**
     * view is assigned first because getContext() reads it; the cast to Configuracion needs the
     * host's application context to be a Configuracion instance, otherwise a ClassCastException is
     * thrown here.
     */
    public ChargePresenter(ChargeHandler viewHost) {
        view = viewHost;
        config = (Configuracion) getContext();
        api = ApiClient.getInstance().getService();
        cache = new SessionStore(getContext());

    }

    // Pass-through mappers applied to each response stream.
    private static AltaCuentaClabeResponse unwrapClabeResponse(AltaCuentaClabeResponse response) {
        return response;
    }

    private static RestResponse unwrapChargeResponse(RestResponse response) {
        return response;
    }

    private static RestResponse unwrapRefundResponse(RestResponse response) {
        return response;
    }

    private static RestResponse unwrapSpeiChargeResponse(RestResponse response) {
        return response;
    }

    @Override
    public List getProveedores() {
        // Returns an empty list instead of null when there is no stored data or its parameters or
        // cobros section are missing.
        StartUpData startUpData = loadStartUpData();
        if (startUpData != null && startUpData.getParametros() != null && startUpData.getParametros().getCobros() != null) {
            return startUpData.getParametros().getCobros().getProveedor();
        }
        return new ArrayList<>();
    }

    /**
     * Parses the stored start-up JSON again on this call and returns its parametros.datos section.
     */
    @Override
    public Datos getDatos() {
        StartUpData startUpData = loadStartUpData();
        return startUpData.getParametros().getDatos();
    }

    @Override
    public int getAttempts() {
        return cache.getAttempts();
    }

    @Override
    public void incrementAttempts() {
        // Read, add one and write back through the session store; with 2 stored attempts this
        // stores 3.
        cache.setAttempts(getAttempts() + 1);
    }

    /**
     * Returns the stored STP account, or an empty string when parametros is absent or the stored
     * account is itself empty.
     */
    @Override
    public String getClabe() {
        StartUpData startUpData = loadStartUpData();
        if (startUpData.getParametros() != null && !startUpData.getParametros().getExtra().getCuentaClabe().getCuentaSTP().isEmpty()) {
            return startUpData.getParametros().getExtra().getCuentaClabe().getCuentaSTP();
        }
        return "";
    }

    @Override
    public void requestCodiCharge(String request, String token) {
        // The token goes in as a Bearer authorization value. subscribeOn runs the call on an I/O
        // thread; because map comes after observeOn, the cast and the mapper run on the main
        // thread, like every callback.
        api.createCodiCharge(request, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> unwrapChargeResponse((RestResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResponse((RestResponse) value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        // A timeout is reported to the view as a failed response with code -4000
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            // There is no server reply in this case, so a RestResponse holding a
                            // single Detail is built locally.
                            RestResponse restResponse = new RestResponse();
                            Detail detail = new Detail();
                            List<Detail> details = new ArrayList<>();
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta("Se agotó el tiempo de respuesta, si la solicitud de cobro llego al cliente ignorar y generar una nueva.");
                            details.add(detail);
                            restResponse.setDetail(details);
                            // The timeout result also goes through showCobroSuccess, with exito
                            // false, so the view has to tell outcomes apart by the Detail list and
                            // not by which method is called.
                            view.showCobroSuccess(restResponse);
                        } else {
                            // Any other error reaches the view as a null response.
                            view.showCobroSuccess(null);
                        }
                    }

                    public void handleResponse(RestResponse restResponse) {
                        // onComplete then calls hideProgress again, so after a normal response the
                        // view's hideProgress runs twice.
                        view.hideProgress();
                        view.showCobroSuccess(restResponse);
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    /**
     * Reached through ChargeHandler.requestRefund. Unlike the two charge requests, every outcome
     * here (server response, timeout result or null) is delivered through showCobroError.
     */
    @Override
    public void queryCharge(String request, String token) {
        api.queryCharge(request, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> unwrapRefundResponse((RestResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResponse((RestResponse) value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            RestResponse restResponse = new RestResponse();
                            Detail detail = new Detail();
                            List<Detail> details = new ArrayList<>();
                            // Same -4000 timeout result as in the charge requests, but its message
                            // refers the user to the transaction report.
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta("Se agotó el tiempo de respuesta, si el pago ya lo ha realizado el cliente, favor de validar en el reporte de transacciones.");
                            details.add(detail);
                            restResponse.setDetail(details);
                            view.showCobroError(restResponse);
                        } else {
                            view.showCobroError(null);
                        }
                    }

                    public void handleResponse(RestResponse restResponse) {
                        view.hideProgress();
                        view.showCobroError(restResponse);
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    /**
     * Sent with no token. startUpData is a new object that receives only the parametros section of
     * the stored data, and that object becomes both the in-memory copy in config and the saved
     * JSON.
     */
    @Override
    public void registerClabe(String request) {
        StartUpData startUpData = new StartUpData();
        api.generateClabeAccount(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> unwrapClabeResponse((AltaCuentaClabeResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResponse((AltaCuentaClabeResponse) value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Sent as the screen opens, with no progress shown. The screen may be gone
                        // by now, so the application context shows the error.
                        Toast.makeText(config, R.string.error_generico, Toast.LENGTH_SHORT).show();
                    }

                    public void handleResponse(AltaCuentaClabeResponse response) {
                        StartUpData startUptmp = loadStartUpData();
                        // Writes the returned account into extra.cuentaClabe.cuentaSTP of a
                        // freshly loaded copy, so that getClabe() returns it once the data is
                        // saved.
                        startUptmp.getParametros().getExtra().getCuentaClabe().setCuentaSTP(response.getCuenta());
                        startUpData.setParametros(startUptmp.getParametros());
                        // The same object is set in memory and then saved, so both hold identical
                        // parametros.
                        config.setStartUpData(startUpData);
                        // Saving happens before showClabe, because the view then reads the
                        // CLABE back through getClabe().
                        saveStartUpData(startUpData);
                        view.showClabe();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void requestSpeiCharge(String request, String token) {
        // Same outcome handling as requestCodiCharge: every result, or null on a non-timeout error,
        // goes to showCobroSuccess.
        api.createSpeiCharge(request, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> unwrapSpeiChargeResponse((RestResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(Object value) {
                        handleResponse((RestResponse) value);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            RestResponse restResponse = new RestResponse();
                            Detail detail = new Detail();
                            List<Detail> details = new ArrayList<>();
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta("Se agotó el tiempo de respuesta, si la solicitud de cobro llego al cliente ignorar y generar una nueva.");
                            details.add(detail);
                            restResponse.setDetail(details);
                            view.showCobroSuccess(restResponse);
                        } else {
                            view.showCobroSuccess(null);
                        }
                    }

                    public void handleResponse(RestResponse restResponse) {
                        view.hideProgress();
                        view.showCobroSuccess(restResponse);
                    }

                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    /**
     * Each call parses the JSON again, so every caller gets its own object, and changes to it stay
     * local until saveStartUpData writes them back. Gson returns null when no JSON is stored, and
     * getProveedores checks for that case.
     */
    public StartUpData loadStartUpData() {
        Gson gson = new Gson();
        // Creates the store lazily if cache is null when this is called.
        if (cache == null) {
            cache = new SessionStore(getContext());
        }
        return gson.fromJson(cache.getStartUpJson(), StartUpData.class);
    }

    /**
     * Delegates to the view, and ChargeHandler answers with the host's application context.
     */
    public android.content.Context getContext() {
        return view.getContext();
    }

    public void saveStartUpData(StartUpData startUpData) {
        // Any exception from serializing or saving is caught and discarded, so the caller is never
        // told that a save failed.
        try {
            Gson gson = new Gson();
            String config = gson.toJson(startUpData);
            cache.saveStartUpJson(config);
        } catch (Exception ignored) {
        }
    }
}
