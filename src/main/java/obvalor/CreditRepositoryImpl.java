/*
 * Reads startup data stored as JSON in a SessionStore and parses it with Gson on every call. It
 * exposes the Datos and, for grupo 12, the pre-approved credit. The context comes through the
 * ContextHolder chain, so construction requires the dialog to be attached. markShown writes a flag
 * to the same store.
 */
package obvalor;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import mx.com.calvanex.mtcapp.data.model.startup.CreditoPreAprobado;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class CreditRepositoryImpl implements CreditRepository {

    private ContextHolder contextHolder;
    private Configuracion config;
    private ApiService startupDataHolder;
    private SessionStore store;

    public CreditRepositoryImpl(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
        // Casts the application context to Configuracion; a ClassCastException is thrown if the
        // application is not of that type.
        config = (Configuracion) getContext();
        startupDataHolder = ApiClient.getInstance().getService();
        store = new SessionStore(getContext());
    }

    @Override
    public Datos getDatos() {
        // Missing stored JSON, parameters or Datos end in null instead of an exception, because
        // Gson returns null for null input and the resulting NullPointerException is caught.
        try {
            Datos datos = loadStartUpData().getParametros().getDatos();
            return datos != null ? datos : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public CreditoPreAprobado getPreApprovedCredit() {
        CreditoPreAprobado result = null;
        try {
            StartUpData startUpData = loadStartUpData();
            // An offer is returned only for grupo 12 with oportunidades and its pre-approved credit present.
            // Otherwise, or on any exception, the result is null.
            if (startUpData.getParametros().getDatos().getGrupo() == 12) {
                if (startUpData.getParametros().getExtra() != null) {
                    if (startUpData.getParametros().getExtra().getOportunidades() != null) {
                        result = startUpData.getParametros().getExtra().getOportunidades().getCreditoPreAprobado();
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return result;
    }

    @Override
    public void markShown() {
        store.setObvaLorShown(true);
    }

    /**
     * Parses afresh on each call, so getDatos followed by getPreApprovedCredit parses the JSON
     * twice; the store is created again if it is null.
     */
    public StartUpData loadStartUpData() {
        Gson gson = new Gson();
        if (store == null) {
            store = new SessionStore(getContext());
        }
        return gson.fromJson(store.getStartUpJson(), StartUpData.class);
    }

    public Context getContext() {
        return contextHolder.getAppContext();
    }
}
