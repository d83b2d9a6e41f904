package app.recharge2;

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
import app.ticket.SessionStore;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.persistance.db.AppDatabase;

/**
 * Data source of the airtime screen: the stored startup JSON, the shared transaction counter,
 * favourites in Room and the tae endpoint.
 */
public class SessionContractImpl implements SessionContract {

    private final RestCallback callback;
    private final ApiService api;
    private final SessionStore storage;
    private final AppDatabase db;

    public SessionContractImpl(RestCallback callback) {
        this.callback = callback;
        this.api = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
        // Favourite lookups run from the number text watcher, on the main thread.
        this.db = Room.databaseBuilder(getContext(), AppDatabase.class, "db-app")
                .allowMainThreadQueries().build();
    }

    private Context getContext() {
        return callback.getContext();
    }

    private StartUpData loadStartUpData() {
        return new Gson().fromJson(storage.getStartUpJson(), StartUpData.class);
    }

    /** The transaction counter shared by every sale. */
    @Override
    public int getTransactionCounter() {
        return storage.getTransactionCounter();
    }

    /**
     * Sends the signed airtime sale with the cashier token. A timeout reaches the callback as a
     * response with code -4000; any other failure as null.
     */
    @Override
    public void sellAirtime(String signedRequest, String token) {
        api.sellAirtime(signedRequest, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<RestResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(RestResponse response) {
                        callback.dismissProgress();
                        callback.onRestResponse(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.dismissProgress();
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
                            callback.onRestResponse(response);
                        } else {
                            callback.onRestResponse(null);
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public Datos getStartupData() {
        return loadStartUpData().getParametros().getDatos();
    }

    /** Advances the transaction counter by one. */
    @Override
    public void incrementTransactionCounter() {
        storage.setTransactionCounter(getTransactionCounter() + 1);
    }

    /** Looks up the saved favourite for a reference on a tab and product. */
    @Override
    public FavoriteItem findFavorite(String reference, Integer tab, String extra) {
        return db.getFrecuenteDao().find(reference, tab, extra);
    }

    /** The store's comisionista flag. */
    @Override
    public String getComisionista() {
        return getStartupData().getComisionista();
    }

    /** The airtime providers; an empty list when the startup data lacks them. */
    @Override
    public List getProviders() {
        StartUpData startUpData = loadStartUpData();
        if (startUpData != null && startUpData.getParametros() != null
                && startUpData.getParametros().getRecargas() != null
                && startUpData.getParametros().getRecargas().getProveedor() != null) {
            return startUpData.getParametros().getRecargas().getProveedor();
        }
        return new ArrayList<>();
    }
}
