/*
 * Answers startup queries from three sources that can disagree. The first is a StartUpData
 * snapshot taken from Configuracion at construction, the second is the live Configuracion copy
 * read on each call, and the third is the SessionStore JSON parsed on each call. getStoreName uses
 * the snapshot; isStoreActive, hasPromotions, isEstablishmentVerified and getStartUpData use the
 * live copy; findTerminos and getStoreCode parse the JSON. The facade must be able to supply a
 * Configuracion context when this is constructed.
 */
package app.startup.store;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class StartUpStoreImpl implements StartUpStore {

    private StartUpFacade facade;

    private StartUpData startUpData;

    private ApiService apiService;

    private SessionStore session;

    private Configuracion configuracion;

    public StartUpStoreImpl(StartUpFacade facade) {
        this.facade = facade;
        this.configuracion = (Configuracion) getContext();
        this.session = new SessionStore(getContext());
        this.apiService = ApiClient.getInstance().getService();
        // This is a snapshot, so later saves to Configuracion are not seen by getStoreName.
        this.startUpData = configuracion.getStartUpData();
    }

    public StartUpData readStartUpData() {
        Gson gson = new Gson();
        if (session == null) {
            session = new SessionStore(getContext());
        }
        return gson.fromJson(session.readRaw(), StartUpData.class);
    }

    @Override
    public Terminos findTerminos(int idCatalogo) {
        StartUpData startUpData = readStartUpData();
        for (Terminos terminos : (java.util.List<Terminos>) startUpData.getParametros().getExtra().getTerminosCondiciones().getTermino()) {
            if (terminos.getModulo() == idCatalogo) {
                return terminos;
            }
        }
        return null;
    }

    @Override
    public boolean hasSavedSession() {
        return session.hasSession();
    }

    @Override
    public String getStoreName() {
        return startUpData.getParametros().getDatos().getIdCadena();
    }

    @Override
    public boolean isStoreActive() {
        // True only when datos exists, tieneCredito is 1 and grupo is not 40; for example,
        // tieneCredito 1 with grupo 40 gives false.
        return configuracion.getStartUpData().getParametros().getDatos() != null && configuracion.getStartUpData().getParametros().getDatos().getTieneCredito() == 1 && configuracion.getStartUpData().getParametros().getDatos().getGrupo() != 40;
    }

    @Override
    public StartUpData getStartUpData() {
        return configuracion.getStartUpData();
    }

    @Override
    public boolean hasPromotions() {
        // An identidad with tipo 1 returns true at once. Otherwise bancos is checked before
        // tarjetas, so a non-null bancos decides alone: bancos with no cuentas and tarjetas with
        // two items gives false.
        if (configuracion.getStartUpData().getParametros().getIdentidad() != null) {
            if (configuracion.getStartUpData().getParametros().getIdentidad().getTipo() == 1) {
                return true;
            }
            if (configuracion.getStartUpData().getParametros().getBancos() != null) {
                return !configuracion.getStartUpData().getParametros().getBancos().getCuentas().isEmpty();
            } else if (configuracion.getStartUpData().getParametros().getTarjetas() != null) {
                return !configuracion.getStartUpData().getParametros().getTarjetas().getItems().isEmpty();
            }
            return false;
        } else {
            if (configuracion.getStartUpData().getParametros().getBancos() != null) {
                return !configuracion.getStartUpData().getParametros().getBancos().getCuentas().isEmpty();
            } else if (configuracion.getStartUpData().getParametros().getTarjetas() != null) {
                return !configuracion.getStartUpData().getParametros().getTarjetas().getItems().isEmpty();
            }
            return false;
        }
    }

    @Override
    public String getAccessToken() {
        return session.getAccessToken();
    }

    @Override
    public boolean isEstablishmentVerified() {
        return configuracion.getStartUpData().getParametros().getDatos() != null && configuracion.getStartUpData().getParametros().getDatos().getDepositoTarjeta() == 1;
    }

    @Override
    public int getStoreCode() {
        // readStartUpData runs outside the try, so its exceptions propagate. Inside the try, a
        // null result or a missing parametros throws and is caught, which yields 0 just like a
        // missing datos.
        StartUpData startUpData = readStartUpData();
        try {
            if (startUpData.getParametros().getDatos() != null) {
                return startUpData.getParametros().getDatos().getGrupo();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public Context getContext() {
        return facade.getContext();
    }

}
