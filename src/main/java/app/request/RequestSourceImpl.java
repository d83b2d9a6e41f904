/*
 * Sends signed SIM and phone-number requests and a banner query to the API, and reads startup data
 * and a retry counter from SessionStore. Each API call runs on an IO thread and delivers on the
 * main thread, where results go back through RequestCallback. Timeouts on the buy and activate
 * calls become a synthetic failed response, and other errors become null. Startup data is
 * re-parsed from stored JSON on each read.
 */
package app.request;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.ticket.SessionStore;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.sim.InformacionDN;
import mx.com.calvanex.mtcapp.data.model.startup.Carousel;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class RequestSourceImpl implements RequestSource {
    private RequestCallback callback;
    private Configuracion config;
    private ApiService apiClient;
    /**
     * Holds the same Configuracion context as config; fetchCarousels reads the app id from this
     * field.
     */
    private final Configuracion configSnapshot;
    private SessionStore storage;

    /**
     * The callback is assigned first because getContext goes through it. The context must be a
     * Configuracion or the casts throw.
     */
    public RequestSourceImpl(RequestPresenter requestPresenter) {
        this.callback = requestPresenter;
        this.config = ( Configuracion ) getContext();
        this.apiClient = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
        this.configSnapshot = ( Configuracion ) getContext();
    }

    public Context getContext() {
        return this.callback.getContext();
    }


    /**
     * Shows the returned number on the main thread. Errors are ignored, so a failed lookup
     * produces no callback at all.
     */
    public void fetchDnInfo(String dato) {
        apiClient.getPhoneNumber(dato)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(informacionDN -> {
                    return informacionDN;
                })
                .subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleDn((InformacionDN) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

            public void handleDn(InformacionDN object) {
                callback.showDnNumber(object.getNumber());
            }
        });
    }

    /**
     * Starts from an empty list and replaces it with the SIM providers only when the startup data,
     * its parameters and its SIM section are all present.
     */
    public List getPromotions() {
        List promotionsList = new ArrayList();;
        StartUpData startUpData = loadStartUpData();
        if (startUpData != null
                && startUpData.getParametros() != null
                && startUpData.getParametros().getSim() != null) {
            promotionsList = startUpData.getParametros().getSim().getProveedor();
        }
        return promotionsList;
    }

    /**
     * Has no null checks, so missing stored startup JSON throws here.
     */
    public Datos getDatos() {
        StartUpData startUpData = loadStartUpData();
        return startUpData.getParametros().getDatos();
    }

    public int getRetryCount() {
        return storage.getRetryCount();
    }

    /**
     * Read-modify-write on the stored counter; a stored count of 2 becomes 3.
     */
    public void incrementAttempts() {
        storage.setRetryCount(getRetryCount() + 1);
    }

    public void sendRestRequest(String dato, String bearerToken) {

        apiClient.buySim(dato, "Bearer " + bearerToken);

        // The token gets the "Bearer " prefix here. A received response hides loading and goes to
        // showRestFailure, which the presenter routes to the same screen method as a success.
        apiClient.buySim(dato, "Bearer " + bearerToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(restResponse -> {
                    return restResponse;
                })
                .subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleRestResponse((RestResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                callback.hideLoading();
                // A timeout becomes a synthetic response with one detail carrying code -4000,
                // exito false and a message asking the user to check the transaction report. Any
                // other error passes null.
                if(e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    Detail detail = new Detail();
                    RestResponse response = new RestResponse();
                    List<Detail> detailList = new ArrayList();
                    detail.setCodigorespuesta(-4000);
                    detail.setExito(false);
                    detail.setMensajerespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                    detailList.add(detail);
                    response.setDetail(detailList);
                    callback.showRestFailure(response);
                } else {
                    callback.showRestFailure(null);
                }
            }

            @Override
            public void onComplete() {
                // Loading is hidden in the response handler and again on completion, so
                // hideLoading must tolerate repeat calls.
                callback.hideLoading();
            }

            public void handleRestResponse(RestResponse object) {
                callback.hideLoading();
                callback.showRestFailure(object);
            }
        }) ;
    }

    public void sendRestUpdate(String dato, String bearerToken) {
        // Mirrors sendRestRequest for SIM activation, but delivers every outcome, including the
        // timeout response or null, through showRestResult.
        apiClient.activateSim(dato, "Bearer " + bearerToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map( response -> {
                    return response;
                })
                .subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleRestResponse((RestResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                callback.hideLoading();
                if(e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                    Detail detail = new Detail();
                    RestResponse response = new RestResponse();
                    List<Detail> detailList = new ArrayList();
                    detail.setCodigorespuesta(-4000);
                    detail.setExito(false);
                    detail.setMensajerespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                    detailList.add(detail);
                    response.setDetail(detailList);
                    callback.showRestResult(response);
                } else {
                    callback.showRestResult(null);
                }
            }

            @Override
            public void onComplete() {
                callback.hideLoading();
            }

            public void handleRestResponse(RestResponse object) {
                callback.hideLoading();
                callback.showRestResult(object);
            }
        });
    }

    /**
     * On error the Throwable handler hides loading and passes the current (empty) list to
     * showCarousels.
     */
    public List fetchCarousels(String dato) {
        // A one-element array lets the inner observer replace the list, since captured locals must
        // be effectively final.
        final List[] carouselsList = {new ArrayList()};
        apiClient.getBanners(configSnapshot.getAppId(), dato)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(carousels -> {
                    return carousels;
                })
                .subscribe(new Observer() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleList((List<Carousel>) o);
            }

            @Override
            public void onError(Throwable e) {
                callback.hideLoading();
                callback.showCarousels(carouselsList[0]);
            }

            @Override
            public void onComplete() {
                callback.hideLoading();
            }

            public void handleList(List<Carousel> objetoLista) {
                for (int i = 0; i < objetoLista.size(); i++) {
                    // Renames each banner to the last path segment of imagen2, so "a/b/banner.png"
                    // becomes "banner.png" and a value with no slash is kept whole. The received
                    // list is changed in place.
                    objetoLista.get(i).setNombre(objetoLista.get(i).getImagen2().split("/")[objetoLista.get(i).getImagen2().split("/").length-1]);
                }
                carouselsList[0] = objetoLista;
                callback.showCarousels(carouselsList[0]);
            }
        });
        // The banners normally arrive later through showCarousels; the returned list is the one held at this point.
        return carouselsList[0];
    }

    /**
     * Same parsing as in the balance source: a new Gson on each call, a lazily re-created store,
     * and a null stored string yields null.
     */
    public StartUpData loadStartUpData() {
        Gson parser = new Gson();
        if (storage == null) {
            storage = new SessionStore(getContext());
        }

        return parser.fromJson(storage.getStartUpJson(), StartUpData.class);
    }

}
