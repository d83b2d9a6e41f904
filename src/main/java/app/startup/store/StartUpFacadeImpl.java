/*
 * Passes every StartUpFacade query unchanged to a StartUpStoreImpl that it creates itself. It also
 * supplies that store with its Context through getContext, which asks the ContextProvider. The
 * facade and the store reference each other, so the order of construction matters.
 */
package app.startup.store;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class StartUpFacadeImpl implements StartUpFacade {

    private ContextProvider contextProvider;

    private StartUpStore store;

    private Configuracion configuracion;

    public StartUpFacadeImpl(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
        this.configuracion = (Configuracion) getContext();
        // The store is created last because its constructor calls back into getContext, which
        // needs contextProvider; that Context must also be a Configuracion for the cast above to
        // succeed.
        this.store = new StartUpStoreImpl(this);
    }

    @Override
    public Context getContext() {
        return contextProvider.getContext();
    }

    @Override
    public Terminos findTerminos(int idCatalogo) {
        return store.findTerminos(idCatalogo);
    }

    @Override
    public boolean hasSavedSession() {
        return store.hasSavedSession();
    }

    @Override
    public String getStoreName() {
        return store.getStoreName();
    }

    @Override
    public boolean isStoreActive() {
        return store.isStoreActive();
    }

    @Override
    public StartUpData getStartUpData() {
        return store.getStartUpData();
    }

    @Override
    public boolean hasPromotions() {
        return store.hasPromotions();
    }

    @Override
    public String getAccessToken() {
        return store.getAccessToken();
    }

    @Override
    public boolean isEstablishmentVerified() {
        return store.isEstablishmentVerified();
    }

    @Override
    public int getStoreCode() {
        return store.getStoreCode();
    }
}
