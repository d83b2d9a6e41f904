/*
 * Carries out balance and report work for a BalanceView. Configuration, session store and database
 * all come from the Context that the view supplies. Network calls go through the shared ApiClient
 * service as RxJava streams: they run on the io scheduler and deliver callbacks on the Android
 * main thread, so the view is only touched on the UI thread. Startup data, such as products and
 * the comisionista, is read from the Configuracion application object. The attempt counter is kept
 * in SessionStore, and favorites are looked up in the Room database.
 */
package app.balance;

import android.content.Context;

import androidx.room.Room;

import app.api.ApiClient;
import app.api.ApiService;
import app.favorites.FavoriteItem;
import app.ticket.SessionStore;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.consultasaldo.ConsultaSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.restresponse.Detail;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.persistance.db.AppDatabase;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class BalanceRepository implements BalanceDataSource {
    private Configuracion configuration;
    private ApiService apiClient;
    private SessionStore sessionStore;
    private AppDatabase database;
    private BalanceView view;

    /**
     * view must be assigned first, because every following line reaches the Context through
     * getContext.
     */
    public BalanceRepository(BalanceView view) {
        this.view = view;
        this.configuration = (Configuracion) getContext();
        this.apiClient = ApiClient.getInstance().getService();
        this.sessionStore = new SessionStore(getContext());
        // Each repository instance builds its own Room handle to "db-app"; allowMainThreadQueries
        // lets createRecord's DAO lookup run synchronously on the calling thread.
        database = (AppDatabase) Room.databaseBuilder(getContext(), AppDatabase.class, "db-app").allowMainThreadQueries().build();
    }

    @Override
    public void requestBalance(String signature) {
        // Success delivers the response to showBalance, and any error delivers null, so the view
        // must handle a null balance as the failure case.
        this.apiClient.getServiceBalance(signature)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> asBalance((ConsultaSaldoResponse) response))
                .subscribe(new Observer<ConsultaSaldoResponse>() {
                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Loading is hidden as soon as the subscription starts, before any
                        // response arrives.
                        view.hideLoading();
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.hideLoading();
                        view.showBalance(null);
                    }

                    @Override
                    public void onNext(ConsultaSaldoResponse response) {
                        view.hideLoading();
                        view.showBalance(response);
                    }
                });
    }

    private static ConsultaSaldoResponse asBalance(ConsultaSaldoResponse independentResponse) {
        return independentResponse;
    }

    @Override
    public void requestTransactionReport(String signature, String token) {
        // The token is sent as "Bearer " plus the token, so passing "abc" yields "Bearer abc".
        this.apiClient
                .sendService(signature, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> asRestResponse((RestResponse) response))
                .subscribe(new Observer<RestResponse>() {
                    @Override
                    public void onComplete() {
                        view.hideLoading();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable t) {
                        view.hideLoading();
                        // Only socket and Rx timeouts get a built response; the view then sees
                        // code -4000 with exito false and a message pointing the user to the
                        // transaction report.
                        if (t instanceof SocketTimeoutException || t instanceof TimeoutException) {
                            // On timeout, report a local error response with code -4000
                            RestResponse response = new RestResponse();
                            Detail detail = new Detail();
                            List detailList = new ArrayList<Detail>();
                            detail.setCodigorespuesta(-4000);
                            detail.setExito(false);
                            detail.setMensajerespuesta(
                                    "Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            detailList.add(detail);
                            response.setDetail(detailList);
                            view.showError(response);
                        } else {
                            // Any other failure is reported as a null response, which the view
                            // must treat as a generic error.
                            view.showError(null);
                        }
                    }

                    @Override
                    public void onNext(RestResponse response) {
                        view.hideLoading();
                        view.showError(response);
                    }
                });
    }

    private static RestResponse asRestResponse(RestResponse response) {
        return response;
    }

    @Override
    public List getProductList() {
        // Walks the startup data down to the provider's service list; a null at any step throws
        // NullPointerException, while a null final list is handled by the presenter.
        return configuration
                .getStartUpData()
                .getParametros()
                .getServicios()
                .getProveedor()
                .getServicio();
    }

    @Override
    public Datos getStartupData() {
        return configuration.getStartUpData().getParametros().getDatos();
    }

    @Override
    public int getAttemptCount() {
        return sessionStore.getAttempts();
    }

    @Override
    public void incrementAttemptCount() {
        // Reads the stored count and writes it back plus one, so 2 becomes 3.
        sessionStore.setAttempts(getAttemptCount() + 1);
    }

    @Override
    public String getComisionista() {
        return configuration
                .getStartUpData()
                .getParametros().getDatos().getComisionista();
    }

    @Override
    public FavoriteItem createRecord(String text, Integer position, String type) {
        // Despite the name, this only queries the favorites DAO with find on text, position and
        // type, and returns whatever the DAO returns.
        return database.getFrecuenteDao().find(text, position, type);
    }

    /**
     * Delegates to the view, which for the presenter is the screen's application context.
     */
    public Context getContext() {
        return view.getContext();
    }
}
