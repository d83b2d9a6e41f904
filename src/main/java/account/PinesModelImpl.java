/*
 * Supplies the pin screen's data. Startup parameters come from the view's Context cast to
 * Configuracion, the pin counter from SessionStore, favorites from a Room database and sales from
 * the REST service. The view must still return a Context when this is built. requestRestData
 * reports back by calling hideProgress and then showResponse on the view, passing null when the
 * request fails.
 */
package account;

import android.content.Context;

import androidx.room.Room;

import app.api.ApiClient;
import app.api.ApiService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.favorites.FavoriteItem;

import app.ticket.SessionStore;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.persistance.db.AppDatabase;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class PinesModelImpl implements PinesModel {

    private final PinesBaseView view;
    private final Configuracion configuration;
    private final ApiService api;
    private final SessionStore sessionStore;

    private AppDatabase db;
    /**
     * Calls getContext three times during construction, so the view must already have a Context,
     * and that Context must be a Configuracion or the cast throws.
     */
    PinesModelImpl(PinesBaseView view){
        this.view = view;
        configuration = (Configuracion)(getContext());
        api = ApiClient.getInstance().getService();

        sessionStore = new SessionStore(getContext());

        // Each instance builds its own database handle on db-app; allowMainThreadQueries lets
        // findFavorite run synchronously from the UI thread.
        db = (AppDatabase) Room.databaseBuilder(getContext(), AppDatabase.class,
                "db-app").allowMainThreadQueries().build();
    }

    public Context getContext(){
        return view.getContext();
    }

    @Override
    public Datos getDatos() {
        // Walks the startup chain on each call; a null link anywhere throws NullPointerException.
        return this.configuration.getStartUpData().getParametros().getDatos();
    }

    @Override
    public int getPinCount() {
        return sessionStore.getPinCount();
    }

    @Override
    public void incrementPinCount(){
        // Reads and then writes with no lock, e.g. a stored 3 becomes 4.
        sessionStore.setPinCount(getPinCount() + 1);
    }


    @Override
    public void requestRestData(String data, String apikey) {
        // The key is sent with a "Bearer " prefix. AndroidSchedulers.mainThread() posts to the main
        // looper's Handler, and both callbacks touch views.
        this.api.sendPin(data, "Bearer " + apikey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(restResponse -> restResponse)
                .subscribe(new Observer<RestResponse>(){

                    @Override
                    public void onComplete(){
                    }

                    @Override
                    public void onSubscribe(Disposable disposable){
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure still dismisses progress, then passes null so the view takes
                        // its error path.
                        view.hideProgress();
                        view.showResponse(null);
                    }

                    @Override
                    public void onNext(RestResponse response) {
                        // hideProgress runs before showResponse for every response.
                        view.hideProgress();
                        view.showResponse(response);
                    }

                });

    }

    @Override
    public String getComisionista() {
        return this.configuration.getStartUpData().getParametros().getDatos().getComisionista();
    }

    @Override
    public List getPines() {
        return this.configuration.getStartUpData().getParametros().getPines().getProveedor().getPines();
    }

    @Override
    public FavoriteItem findFavorite(String referencia, Integer tipo, String operador) {
        return db.getFrecuenteDao().find(referencia, tipo, operador);
    }
}
