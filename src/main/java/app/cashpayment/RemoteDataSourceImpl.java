/*
 * Backs the cash-payment presenter by reading stored startup JSON for the provider list and store
 * data, keeping a persisted transaction counter, and sending signed requests to three endpoints.
 * Each network call runs on the IO scheduler and delivers on the Android main thread. Reference
 * validation reports back through the presenter's onResult, while both payment calls report
 * through showResult. On a socket or concurrent timeout it builds a failed RestResponse with code
 * -4000. Any other error passes null, so receivers must accept a null response. Construction
 * depends on the presenter already supplying a context.
 */
package app.cashpayment;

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
import mx.com.calvanex.mtcapp.data.model.startup.ProveedorPagosEfectivo;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Clase para interactuar con los métodos del servicio
 */
public class RemoteDataSourceImpl implements RemoteDataSource {


    /**
     * Receives every result, progress change and context request; it is typed as the presenter
     * even though it is named view.
     */
    private CashPaymentPresenter view;
    private Configuracion config;
    private ApiService api;
    private SessionStore storage;

    /**
     * getContext reads this.view, so the field must be set before the next three lines run; the
     * cast throws ClassCastException if the context is not a Configuracion.
     */
    public RemoteDataSourceImpl(CashPaymentPresenter view) {
        this.view = view;
        config = (Configuracion) getContext();
        api = ApiClient.getInstance().getService();
        storage = new SessionStore(getContext());
    }

    /**
     * Starts from an empty list and replaces it only when startup data, parametros and
     * pagosEfectivo are all present, so a missing section yields an empty list rather than an
     * exception.
     */
    @Override
    public List getProviderList() {
        List<ProveedorPagosEfectivo> proveedores = new ArrayList<>();
        StartUpData startUpData = loadStartUpData();
        if (startUpData != null && startUpData.getParametros() != null
                &&  startUpData.getParametros().getPagosEfectivo() != null) {
            proveedores =  startUpData.getParametros().getPagosEfectivo().getProveedor();
        }
        return proveedores;
    }

    /**
     * Has no null checks, unlike getProviderList, so it relies on the stored startup JSON
     * containing parametros.
     */
    @Override
    public Datos getDatos() {
        StartUpData startUpData = loadStartUpData();
        return startUpData.getParametros().getDatos();
    }

    @Override
    public int getCounter() {
        return storage.getCounter();
    }

    /**
     * Read then write of the stored value; the payment presenter first takes getCounter() + 1 as
     * the transaction number and then calls this, so the stored counter ends equal to the number
     * just sent.
     */
    @Override
    public  void incrementCounter(){
        int mCounter = this.getCounter();
        storage.setCounter(mCounter + 1);
    }

    @Override
    public void payReference(String request, String token) {

        // The token travels as a Bearer authorization value; the identity map leaves each item
        // unchanged before the observer sees it.
        api.payReference(request, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(restResponse -> restResponse)
                .subscribe(new Observer() {

            @Override
            public void onComplete() {
                 view.hideProgress();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                view.hideProgress();
                // Both timeout types are turned into a response the UI can show, with one detail
                // whose code is -4000 and whose exito is false.
                if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    RestResponse RestResponse = new RestResponse();
                    Detail timeout = new Detail();
                    List<Detail> details = new ArrayList<>();
                    timeout.setCodigorespuesta(-4000);
                    timeout.setExito(false);
                    timeout.setMensajerespuesta("Se agotó el tiempo de respuesta, " +
                            "favor de validar en reporte de transacciones.");
                    details.add(timeout);
                    RestResponse.setDetail(details);
                    view.showResult(RestResponse);
                } else {
                    // Errors other than timeouts reach the presenter as a null response.
                    view.showResult(null);
                }
            }

            // An overload, not the override: onNext(Object) below casts each item to RestResponse
            // and calls it.
            public void onNext(RestResponse RestResponse) {
                view.hideProgress();
                view.showResult(RestResponse);
            }

            @Override
            public void onNext(Object o) {
                // Items that are not RestResponse fail this cast with ClassCastException.
                onNext((RestResponse) o);
            }
        });
    }

    /**
     * Works like payReference but sends no token and reports through onResult. Its timeout message
     * leaves out the advice to check the transaction report.
     */
    @Override
    public void validateReference(String request) {
        api.validateReference(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(restResponse -> restResponse)
                .subscribe(new Observer() {

            @Override
            public void onComplete() {

                view.hideProgress();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                view.hideProgress();
                if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    RestResponse RestResponse = new RestResponse();
                    Detail timeout = new Detail();
                    List<Detail> details = new ArrayList<>();
                    timeout.setCodigorespuesta(-4000);
                    timeout.setExito(false);
                    timeout.setMensajerespuesta("Se agotó el tiempo de respuesta.");
                    details.add(timeout);
                    RestResponse.setDetail(details);
                    // Unlike the payment calls, the validation result goes to onResult, which the
                    // presenter forwards to the view's onResult.
                    view.onResult(RestResponse);
                } else {
                    view.onResult(null);
                }
            }

            public void onNext(RestResponse RestResponse) {
                view.hideProgress();
                view.onResult(RestResponse);
            }

            @Override
            public void onNext(Object o) {
                onNext((RestResponse) o);
            }
        });
    }

    /**
     * Handled the same way as payReference; only the endpoint differs.
     */
    @Override
    public void payService(String request, String token) {
        // The request goes to the sendService endpoint, which the payment presenter chooses only
        // for its two listed provider ids.
        api.sendService(request, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(restResponse -> restResponse)
                .subscribe(new Observer() {

            @Override
            public void onComplete() {

                view.hideProgress();
            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onError(Throwable e) {
                view.hideProgress();
                if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    RestResponse RestResponse = new RestResponse();
                    Detail timeout = new Detail();
                    List<Detail> details = new ArrayList<>();
                    timeout.setCodigorespuesta(-4000);
                    timeout.setExito(false);
                    timeout.setMensajerespuesta("Se agotó el tiempo de respuesta, " +
                            "favor de validar en reporte de transacciones.");
                    details.add(timeout);
                    RestResponse.setDetail(details);
                    view.showResult(RestResponse);
                } else {
                    view.showResult(null);
                }
            }

            public void onNext(RestResponse RestResponse) {
                view.hideProgress();
                view.showResult(RestResponse);
            }

            @Override
            public void onNext(Object o) {
                onNext((RestResponse) o);
            }
        });
    }

    /**
     * Parses the stored JSON again on every call, so getDatos and getProviderList see the latest
     * stored value. Storage is recreated if it is null. A null stored string makes Gson return
     * null.
     */
    public StartUpData  loadStartUpData() {
        Gson gson = new Gson();
        if (storage == null) {
            storage = new SessionStore(getContext());
        }

        return gson.fromJson(storage.getStartUpJson(), StartUpData.class);
    }

    /**
     * The context comes from the presenter, which takes it from the view's getAppContext.
     */
    public Context getContext() {
        return this.view.getContext();
    }
}
