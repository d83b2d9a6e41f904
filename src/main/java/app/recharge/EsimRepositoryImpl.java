/*
 * Serves the eSIM purchase screen by rebuilding startup data from the JSON in SessionStore with
 * Gson, for the provider list and user data. It keeps the transaction counter in the same store
 * and posts purchases through ApiService with RxJava. The network call runs on the io scheduler
 * and results come back on the main thread. Each outcome hides the loading state and passes to
 * showResult2 the real response, a built timeout response, or null.
 */
package app.recharge;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class EsimRepositoryImpl implements EsimRepository {
    private EsimRepositoryCallback view;
    private Configuracion config;
    private ApiService api;
    private SessionStore storage;

    /**
     * The context is taken from the presenter callback and cast to Configuracion, so it must be
     * that type or a ClassCastException is thrown.
     */
    public EsimRepositoryImpl(RechargePresenter presenter) {
        this.view = presenter;
        this.config = (Configuracion)this.getContext();
        this.api = ApiClient.getInstance().getService();
        this.storage = new SessionStore(this.getContext());
    }

    @Override
    public void enviarCompra(String reqBody, String token) {
        // The token is sent as a Bearer authorization header.
        this.api.buyEsim(reqBody, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(r -> r)
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object response) {
                        onSuccess((RestResponse)response);
                    }

                    public void onSuccess(RestResponse response) {
                        view.hideLoading();
                        view.showResult2(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();

                        // A timeout becomes a built response with code -4000 and exito false,
                        // carrying a message that tells the user to check the transaction report.
                        // Any other error sends null, which the fragment shows as code -1000.
                        if(e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                            RestResponse restResponse = new RestResponse();
                            Detail detail = new Detail();
                            List<Detail> arrayList = new ArrayList<>();
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            arrayList.add(detail);
                            restResponse.setDetail(arrayList);
                            view.showResult2(restResponse);
                        } else {
                            view.showResult2(null);
                        }
                    }

                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }
                });
    }

    @Override
    public List getCajeros() {
        StartUpData data =  this.getStartUpData();

        // Returns an empty list when the startup data or any nested level is missing, so the
        // provider grid can still be built.
        if(data != null && data.getParametros() != null && data.getParametros().getEsim() != null) {
            return data.getParametros().getEsim().getProveedor();
        } else {
            return new ArrayList<>();
        }
    }

    @Override
    public Datos getDatos() {
        // Parses the stored JSON again and reads the datos block from it.
        return this.getStartUpData().getParametros().getDatos();
    }

    @Override
    public int getConsecutivo() {
        return this.storage.getConsecutivo();
    }

    @Override
    public void incrementarConsecutivo() {
        // Reads, increments and stores the counter, so a stored 6 becomes 7.
        int sequence = this.getConsecutivo();
        this.storage.setConsecutivo(++sequence);
    }

    public Context getContext() {
        return this.view.getContext();
    }

    public StartUpData getStartUpData() {
        Gson gson = new Gson();

        if(this.storage == null) {
            this.storage = new SessionStore(this.getContext());
        }

        // Parses on every call with no caching. Gson returns null for a null JSON string, a case
        // getCajeros handles.
        return gson.fromJson(this.storage.getStartUpJson(), StartUpData.class);
    }
}
