/*
 * Reads the startup JSON kept in SessionStore, parses it with Gson into StartUpData and hands back
 * its travel continent list. It falls back to an empty list when the data or its parameters are
 * missing. The Context always comes from the ContextProvider given to the constructor. That
 * provider must already return a usable Context during construction, because the constructor casts
 * it and builds the store from it right away.
 */
package app.travel;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import mx.com.calvanex.mtcapp.data.model.startup.ContinenteTravel;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class StartUpLoader implements TravelListSource {
    private Configuracion configuracion;
    private ApiService serviceClient;
    private SessionStore startUpStore;
    private ContextProvider contextProvider;

    public StartUpLoader(ContextProvider contextProvider){
        this.contextProvider = contextProvider;
        // The provider's context must be a Configuracion instance, otherwise this cast throws
        // ClassCastException; TravelPresenter supplies the application context here.
        this.configuracion = (Configuracion) this.getContext();
        this.serviceClient = ApiClient.getInstance().getService();
        startUpStore = new SessionStore(this.getContext());
        }

    @Override
    public List getItems() {
        // Parsing runs on every call, so each call reflects whatever JSON the store currently
        // holds.
        StartUpData startUpData = loadStartUpData();
        if(startUpData != null && startUpData.getParametros() != null && startUpData.getParametros().getTravel().getContinentes() != null)
            return startUpData.getParametros().getTravel().getContinentes();
        return new ArrayList<ContinenteTravel>();
    }
    public Context getContext(){
        return contextProvider.getContext();
    }
    public StartUpData loadStartUpData(){
        Gson gson = new Gson();
        if(startUpStore == null)
            startUpStore = new SessionStore(this.getContext());

        // If the stored JSON string is null, Gson returns null, and getItems then yields the empty
        // list.
        return gson.fromJson(startUpStore.getStartUpJson(), StartUpData.class);
    }

}
