/*
 * Supplies balance-screen data from three places: a signed balance request to the API, the startup
 * data held by the Configuracion context, and startup JSON kept in SessionStore and re-parsed on
 * each read. The balance request runs on an IO thread and delivers on the main thread, where
 * results go back through BalanceCallback. Most flag and carousel methods walk nested startup
 * objects with null checks, so a missing section yields false or no banner.
 */
package app.balance2;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.ticket.SessionStore;

import java.util.ArrayList;
import java.util.List;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Carousel;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class BalanceSourceImpl implements BalanceSource {
    private BalanceCallback callback;
    private Configuracion config;
    private ApiService apiClient;
    private StartUpData startUpData;
    private SessionStore storage;


    /**
     * The callback is assigned first because getContext, used for the cast and for the store, goes
     * through it. The context must be a Configuracion or the cast throws.
     */
    public BalanceSourceImpl(BalanceCallback callback) {
        this.callback = callback;
        this.config = ( Configuracion ) getContext();
        this.apiClient = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
        this.startUpData = config.getStartUpData();
    }

    public Context getContext() {
        return this.callback.getContext();
    }


    /**
     * Network work runs on Schedulers.io and callbacks run on the main thread, so the view may be
     * touched directly. A failed request shows the empty state, and any exception thrown by that
     * call is swallowed. Exceptions thrown while building the chain show the error message
     * instead.
     */
    public void loadBalance(String dato) {
        try{
            apiClient.getBalance(dato)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(saldoResponse -> {
                        return saldoResponse;
                    })
                    .subscribe(new Observer() {

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(Object o) {
                    handleSaldo((SaldoResponse) o);
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        callback.showEmptyState();
                    } catch (Exception exc) {

                    }
                }

                @Override
                public void onComplete() {

                }


                public void handleSaldo(SaldoResponse saldoBeansObject) {
                    // A balance is shown only when the response is present and neither credit nor
                    // balance is NaN. Otherwise a freshly constructed SaldoResponse is shown in
                    // its place, so showSaldo is always called on success. Both getters must
                    // return non-null values here, or this throws.
                    if (saldoBeansObject != null && !saldoBeansObject.getCredito().isNaN() && !saldoBeansObject.getSaldo().isNaN()) {
                        callback.showSaldo(saldoBeansObject);
                    } else {
                        SaldoResponse value = new SaldoResponse();
                        callback.showSaldo(value);
                    }
                }

            });

        } catch(Exception e) {
            callback.showError("Ocurrió un error obteniendo el saldo");
        }
    }

    @Override
    public Terminos findTerminos(int modulo) {
        // Re-parses the stored startup JSON and returns the first terms entry whose module number
        // equals modulo, or null when none match. Any missing section in the chain throws.
        List<Terminos> lista = loadStartUpData().getParametros().getExtra().getTerminosCondiciones().getTermino();
        for (Terminos terms : lista) {
            if (terms.getModulo() == modulo) {
                return terms;
            }
        }
        return null;
    }

    @Override
    public Apuesteria getApuesteria() {
        // Reads from the Configuracion's startup data, not from the stored JSON that
        // loadStartUpData parses.
        return config.getStartUpData().getParametros().getApuesteria();
    }

    @Override
    public List getCarousels() {
        // Copies the configured list so that inserting the banner never alters the Configuracion's
        // own list. For example, three configured carousels with an active pre-approved credit
        // give four items, with the banner at index 0.
        List<Carousel> carousels = new ArrayList<>(config.getStartUpData().getParametros().getCarousel());
        Carousel firstCarousel = createPreApprovedCarousel();
        if (firstCarousel != null) {
            carousels.add(0, firstCarousel);
        }

        return carousels;
    }

    @Override
    public boolean isPreApproved() {
        StartUpData startUpData = loadStartUpData();
        // Each level is null-checked before the next, so any missing section yields false rather
        // than throwing.
        return startUpData != null
                && startUpData.getParametros() != null
                && startUpData.getParametros().getExtra() != null
                && startUpData.getParametros().getExtra().getOportunidades() != null
                && startUpData.getParametros().getExtra().getOportunidades().getCreditoPreAprobado() != null
                && startUpData.getParametros().getExtra().getOportunidades().getCreditoPreAprobado().getActivo();
    }

    @Override
    public boolean hasCachedData() {
        // Returns the store's isObvaLorShown flag as it stands.
        return storage.isObvaLorShown();
    }

    @Override
    public List getPromotions() {
        // Reads the module list from the Configuracion's startup data, with no null checks.
        return config.getStartUpData().getParametros().getModulos().getModulo();
    }

    @Override
    public boolean hasDraws() {
        StartUpData startUpData = loadStartUpData();
        // True only when actualizado is exactly "0" and sorteos is non-empty. Extra and sorteosActivos
        // must be present once actualizado is "0", or this throws.
        return startUpData != null
                && startUpData.getParametros() != null
                && startUpData.getParametros().getDatos() != null
                && !startUpData.getParametros().getDatos().getActualizado().isEmpty()
                && startUpData.getParametros().getDatos().getActualizado().equals("0")
                && !startUpData.getParametros().getExtra().getSorteosActivos().sorteos.isEmpty();
    }

    @Override
    public boolean isEnabledFlag() {
        StartUpData startUpData = loadStartUpData();
        // True only when verSaldoPOS equals "1". A null verSaldoPOS throws once the earlier levels
        // are present.
        return startUpData != null
                && startUpData.getParametros() != null
                && startUpData.getParametros().getDatos() != null
                && startUpData.getParametros().getDatos().getVerSaldoPOS().compareTo("1") == 0;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Returns whether the session store holds a session.
        return storage.hasSession();
    }

    /**
     * Uses the same condition as isPreApproved. When it holds, returns a banner with action 4, an
     * empty target, the name creditoPreAprobado and a fixed image; otherwise it returns null, and
     * getCarousels adds nothing.
     */
    public Carousel createPreApprovedCarousel() {
        StartUpData startUpData = loadStartUpData();
        if (startUpData != null
                && startUpData.getParametros() != null
                && startUpData.getParametros().getExtra() != null
                && startUpData.getParametros().getExtra().getOportunidades() != null
                && startUpData.getParametros().getExtra().getOportunidades().getCreditoPreAprobado() != null
                && startUpData.getParametros().getExtra().getOportunidades().getCreditoPreAprobado().getActivo()) {

            Carousel newCarousel = new Carousel();

            newCarousel.setAccion(4);
            newCarousel.setDirigir("");
            newCarousel.setNombre("creditoPreAprobado");
            newCarousel.setImagen("https://cdn.example/plataforma/carousel/mo_banner_app_01.png");

            return newCarousel;
        }

        return null;
    }

    /**
     * Builds a new Gson and parses the stored startup JSON on every call, so results track the
     * latest saved copy. The store is re-created if absent, and a null stored string yields null,
     * which the null-checked callers handle.
     */
    public StartUpData loadStartUpData() {
        Gson parser = new Gson();
        if (storage == null) {
            storage = new SessionStore(getContext());
        }

        return parser.fromJson(storage.getStartUpJson(), StartUpData.class);
    }

}
