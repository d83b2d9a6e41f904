/*
 * Connects a balance screen to a BalanceSource. Calls from the screen pull startup-derived data
 * from the source and push it back to the screen. The source reports asynchronous balance results
 * through this object's BalanceCallback methods, and each of those forwards to the screen
 * unchanged.
 */
package app.balance2;

import android.content.Context;

import app.ticket.RequestSigner;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONObject;

public class BalancePresenter implements BalanceCallback {
    private BalanceSource source;
    private BalanceScreen screen;
    private Configuracion config;

    /**
     * The screen must be stored before the source is built, because the source's constructor
     * reaches the context through getContext, which reads screen. The app context must also be a
     * Configuracion, or the casts here and in the source throw.
     */
    public BalancePresenter(BalanceScreen screen) {
        this.screen = screen;
        this.source = new BalanceSourceImpl(this);
        this.config = ( Configuracion ) getContext();
    }

    @Override
    public Context getContext() {
        return screen.getAppContext();
    }

    public void loadAdditionalData() { screen.updateDrawsVisibility(source.hasDraws()); }

    @Override
    public void showError(String message) {
        screen.showError(message);
    }


    @Override
    public void showSaldo(SaldoResponse saldoResponse) {
        screen.showSaldo(saldoResponse);
    }

    public void init() {
        screen.showCarousels(source.getCarousels());
    }

    @Override
    public void showEmptyState() {
        screen.showEmptyState();
    }

    public Apuesteria getApuestasData() {
        return source.getApuesteria();
    }

    /**
     * Returns the session store's flag as read through the source's hasCachedData.
     */
    public boolean isCreditoDialogShown() {
        return source.hasCachedData();
    }

    public boolean requiresAutoRegistro() {
        return source.isNetworkAvailable();
    }

    public void loadModulos() {
        screen.showPromotions(source.getPromotions());
    }

    /**
     * Builds a JSON body holding appID plus the chain and store ids from startup data, signs it
     * with RequestSigner.signShort and starts the asynchronous load. Results arrive later through
     * showSaldo or showEmptyState. Any exception while building, such as missing startup data,
     * shows the fixed error message instead.
     */
    public void loadSaldo() {
        try{
            JSONObject dato = new JSONObject();
            dato.put("appID", config.getAppId());
            dato.put("idCadena", config.getStartUpData().getParametros().getDatos().getIdCadena());
            dato.put("idEstablecimiento", config.getStartUpData().getParametros().getDatos().getIdTienda());

            source.loadBalance(RequestSigner.signShort(dato.toString()));

        } catch(Exception e) {
            showError("Ocurrió un error obteniendo el saldo");
        }
    }

    public Terminos getTerminos(int modulo) {
        return source.findTerminos(modulo);
    }

    public boolean hasCreditoPreAprobado() {
        return source.isPreApproved();
    }

    public boolean isSaldoVisible() {
        return source.isEnabledFlag();
    }
}
