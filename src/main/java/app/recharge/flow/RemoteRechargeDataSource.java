/*
 * Reads recharge data from the startup JSON kept in SessionStore, parsing it again with Gson on
 * every call. Signed recharges are sent through ApiService with RxJava. The work runs on the io
 * scheduler, and the result is delivered on the Android main thread to the manager's showResult. A
 * timeout is turned into a synthetic -4000 response, and any other error becomes a null result.
 * The attempt counter is stored in SessionStore as well.
 */
package app.recharge.flow;

import android.content.Context;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class RemoteRechargeDataSource implements RechargeDataSource {
    private RechargeManager manager;
    private ApiService api;
    private SessionStore storage;
    private Configuracion config;

    public RemoteRechargeDataSource(RechargeManager manager) {
        this.manager = manager;
        // manager must be assigned first, because getContext goes through it. The cast requires
        // the application context returned by the view to be a Configuracion.
        this.config = (Configuracion) getContext();
        this.api = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
    }

    @Override
    public List getCountries() {

        StartUpData startUpData = loadStartupData();

        // Any missing level of the startup data gives an empty list, so the country grid shows
        // nothing instead of failing.
        if (startUpData == null || startUpData.getParametros() == null || startUpData.getParametros().getRecargasInternacionales() == null) {
            return new ArrayList();
        }

        return startUpData.getParametros().getRecargasInternacionales().getPaises();

    }

    @Override
    public void submitRecharge(String signedRequest, String token) {
        // The token is sent as a Bearer authorization value together with the signed body.
        api.sendInternationalTopUp(signedRequest, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> passThrough((RestResponse) response))
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object restResponse) {
                        handleResponse((RestResponse) restResponse);
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The loading dialog is hidden before the result is shown, whatever kind
                        // of error occurred.
                        manager.hideLoading();
                        // A timeout is reported as its own result so the user checks the transaction report
                        if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                            RestResponse response = new RestResponse();
                            Detail detail = new Detail();
                            List<Detail> list = new ArrayList<>();
                            // Code -4000 with exito false marks the timeout, and the message tells
                            // the user to check the transaction report.
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            list.add(detail);
                            response.setDetail(list);
                            manager.showResult(response);
                        } else {
                            // A null result makes the fragment show its generic "-1000"
                            // application error.
                            manager.showResult(null);
                        }
                    }

                    @Override
                    public void onComplete() {
                        // This may run after handleResponse has already hidden the dialog; the
                        // fragment's isShowing check makes the second call a no-op.
                        manager.hideLoading();
                    }

                    public void handleResponse(RestResponse restResponse) {
                        manager.hideLoading();
                        manager.showResult(restResponse);
                    }
                });
    }

    @Override
    public Datos getUserData() {
        // Unlike getCountries this has no null checks, so it needs stored startup data that
        // contains parametros and datos.
        return loadStartupData().getParametros().getDatos();
    }

    @Override
    public int getAttemptCount() {
        return storage.getAttemptCount();
    }

    @Override
    public void incrementAttemptCount() {
        // A read followed by a write. For example, a stored 7 becomes 8.
        storage.setAttemptCount(getAttemptCount() + 1);
    }

    @Override
    public String getComisionista() {
        // Reads the flag from the startup data; the fragment sends "false" when this is "0" and
        // "true" otherwise.
        return loadStartupData().getParametros().getDatos().getComisionista();
    }

    public StartUpData loadStartupData() {
        Gson gson = new Gson();
        // Recreates the store if it is missing, using the manager's context.
        if (storage == null) {
            storage = new SessionStore(getContext());
        }
        return gson.fromJson(storage.getStartupJson(), StartUpData.class);
    }

    public Context getContext() {
        return manager.getContext();
    }

    private static RestResponse passThrough(RestResponse r) {
        return r;
    }
}
