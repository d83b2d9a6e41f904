package app.prepaid;

import android.content.Context;

import androidx.room.Room;

import com.google.gson.Gson;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import app.api.ApiClient;
import app.api.ApiService;
import app.favorites.FavoriteItem;
import app.ticket.InputValidator;
import app.ticket.RequestSigner;
import app.ticket.SessionStore;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.persistance.db.AppDatabase;

/**
 * Reads the prepaid providers and the store data from the stored startup JSON, keeps the shared
 * transaction counter, looks up favourites and sends the signed sale to the prepago endpoint.
 */
public class PrepaidPresenterImpl implements PrepaidPresenter {

    private final PrepaidView view;
    private final ApiService api;
    private final SessionStore storage;
    private final InputValidator validator;
    private final AppDatabase db;

    public PrepaidPresenterImpl(PrepaidView view) {
        this.view = view;
        this.api = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
        this.validator = new InputValidator();
        // Favourite lookups run from the reference text watcher, on the main thread.
        this.db = Room.databaseBuilder(getContext(), AppDatabase.class, "db-app")
                .allowMainThreadQueries().build();
    }

    private Context getContext() {
        return view.getAppContext();
    }

    private StartUpData loadStartUpData() {
        return new Gson().fromJson(storage.getStartUpJson(), StartUpData.class);
    }

    /**
     * Hands the prepaid providers to the view; an empty list when the startup data lacks them.
     */
    @Override
    public void loadStartupData() {
        List providers = new ArrayList<>();
        StartUpData startUpData = loadStartUpData();
        if (startUpData != null && startUpData.getParametros() != null
                && startUpData.getParametros().getPrepagos() != null
                && startUpData.getParametros().getPrepagos().getProveedor() != null) {
            providers = startUpData.getParametros().getPrepagos().getProveedor();
        }
        view.onProvidersLoaded(providers);
    }

    @Override
    public boolean matchesReferenceRegex(String reference, String regex) {
        return validator.matchesPattern(regex, reference);
    }

    @Override
    public boolean isInvalidReference(String reference) {
        return validator.isEmptyText(reference);
    }

    @Override
    public boolean referencesMatch(String reference, String confirmation) {
        return validator.isEqualText(reference, confirmation);
    }

    @Override
    public String getComisionista() {
        return getStoreData().getComisionista();
    }

    @Override
    public int getLastTransactionNumber() {
        return storage.getTransactionCounter();
    }

    @Override
    public void incrementTransactionNumber() {
        storage.setTransactionCounter(getLastTransactionNumber() + 1);
    }

    @Override
    public Datos getStoreData() {
        return loadStartUpData().getParametros().getDatos();
    }

    @Override
    public FavoriteItem findFavorite(String reference, Integer classification, String sku) {
        return db.getFrecuenteDao().find(reference, classification, sku);
    }

    /**
     * Signs the request and sends it with the cashier token. A timeout reaches the view as a
     * response with code -4000; any other failure as null.
     */
    @Override
    public void sendDeposit(RestRequest request, String token) {
        api.sellPrepaid(RequestSigner.signShort(request.toJson()), "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RestResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RestResponse response) {
                        view.dismissProgress();
                        view.onPaymentResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissProgress();
                        if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                            RestResponse response = new RestResponse();
                            Detail detail = new Detail();
                            List<Detail> details = new ArrayList<>();
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta("Se agotó el tiempo de respuesta, " +
                                    "favor de validar en reporte de transacciones.");
                            details.add(detail);
                            response.setDetail(details);
                            view.onPaymentResponse(response);
                        } else {
                            view.onPaymentResponse(null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
