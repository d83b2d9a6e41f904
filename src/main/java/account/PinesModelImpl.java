package account;

import android.content.Context;

import androidx.room.Room;

import app.api.ApiClient;
import app.api.ApiService;

import reactive.g_2;

import entity.FavoriteItem;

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
    PinesModelImpl(PinesBaseView view){
        this.view = view;
        // view.getContext() must return a Configuracion, or this cast throws ClassCastException.
        configuration = (Configuracion)(getContext());
        api = ApiClient.getInstance().getService();

        sessionStore = new SessionStore(getContext());

        // Each instance builds its own handle to the "db-app" database.
        db = (AppDatabase) Room.databaseBuilder(getContext(), AppDatabase.class,
                "db-app").a().b();
    }

    public Context getContext(){
        return view.getContext();
    }

    @Override
    public Datos getDatos() {
        // Each step of this chain must be non-null, or the call throws NullPointerException.
        return this.configuration.getStartUpData().getData().getDatos();
    }

    @Override
    public int getPinCount() {
        return sessionStore.getPinCount();
    }

    @Override
    public void incrementPinCount(){
        // Separate read and write of the stored count; for example, 3 is stored as 4.
        sessionStore.setPinCount(getPinCount() + 1);
    }


    @Override
    public void requestRestData(String data, String apikey) {
        // The key is sent with a "Bearer " prefix. fa.a_2.a() supplies the scheduler built on the
        // main looper's Handler, and both callbacks touch views.
        this.api.sendPin(data, "Bearer " + apikey)
                .j(ta.a_2.a())
                .e(fa.a_2.a())
                .d(restResponse -> restResponse)
                .a(new g_2<RestResponse>(){

                    @Override
                    public void a(){
                    }

                    @Override
                    public void b(ga.b_2 disposable){
                    }

                    // Any error reaches the view as a null response. Progress is hidden first on
                    // both paths.
                    @Override
                    public void c(Throwable e) {
                        view.hideProgress();
                        view.showResponse(null);
                    }

                    @Override
                    public void e(RestResponse response) {
                        view.hideProgress();
                        view.showResponse(response);
                    }

                });

    }

    @Override
    public String getToken() {
        return this.configuration.getStartUpData().getData().getDatos().getComisionista();
    }

    @Override
    public List getPines() {
        // Any null step in this chain throws NullPointerException.
        return this.configuration.getStartUpData().getData().getCatalogo().getPinesSection().getPines();
    }

    @Override
    public FavoriteItem findFavorite(String referencia, Integer tipo, String operador) {
        return db.getFrecuenteDao().find(referencia, tipo, operador);
    }
}
