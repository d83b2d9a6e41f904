/*
 * Implements the startup data source with two sides. Network calls run on the io scheduler,
 * deliver on the Android main thread and report back only through the presenter's show and
 * hideProgress methods. Stored startup data lives as JSON in a SessionStore and as an object in
 * the Configuracion application context. saveStartUpData writes both, while getStartUpData and the
 * getters built on it re-parse the JSON on each call. The presenter must be able to return a
 * Context when this is constructed.
 */
package app.startup.presentation;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import java.util.ArrayList;

import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.ClasificacionesTienda;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Sorteos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class StartUpRepositoryImpl implements StartUpRepository {

    private ApiService apiService;

    private SessionStore session;

    private StartUpPresenter presenter;

    private Configuracion configuracion;

    public StartUpRepositoryImpl(StartUpPresenter presenter) {
        this.presenter = presenter;
        this.apiService = ApiClient.getInstance().getService();
        // The application context returned through the presenter must be a Configuracion, or this
        // cast throws ClassCastException.
        this.configuracion = (Configuracion) getContext();
        this.session = new SessionStore(getContext());
    }

    /**
     * Registers the acceptance on the backend. The view hears whether the backend accepted it
     * (answered true); a failed request counts as not accepted.
     */
    @Override
    public void acceptTerms(String body, String token) {
        apiService
                .acceptTerms(body, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.showTermsResult(false);
                    }

                    @Override
                    public void onNext(Object item) {
                        // Any reply other than Boolean.TRUE, including null or a non-Boolean
                        // object, counts as not accepted.
                        presenter.showTermsResult(Boolean.TRUE.equals(item));
                    }
                });
    }

    @Override
    public Terminos findTerminos(int idCatalogo) {
        StartUpData startUpData = getStartUpData();
        // Returns null when any level of the parametros, extra, terminosCondiciones chain is missing.
        // Otherwise returns the first entry whose modulo matches, or null when none does.
        if (startUpData == null || startUpData.getParametros() == null || startUpData.getParametros().getExtra() == null || startUpData.getParametros().getExtra().getTerminosCondiciones() == null || startUpData.getParametros().getExtra().getTerminosCondiciones().getTermino() == null) {
            return null;
        }
        for (Terminos terminos : (java.util.List<Terminos>) startUpData.getParametros().getExtra().getTerminosCondiciones().getTermino()) {
            if (terminos.getModulo() == idCatalogo) {
                return terminos;
            }
        }
        return null;
    }

    @Override
    public void loadCiudadByPostalCode(String postalCode) {
        // On success, progress is hidden before the city is shown; a failed request reaches the
        // view as a null city.
        apiService
                .getCity(postalCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(item -> item)
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        presenter.hideProgress();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.showCiudad(null);
                    }

                    @Override
                    public void onNext(Object item) {
                        // The emitted item is cast to Ciudad, so an item of another type throws
                        // ClassCastException inside onNext.
                        handleCiudad((Ciudad) item);
                    }

                    public void handleCiudad(Ciudad ciudad) {
                        presenter.hideProgress();
                        presenter.showCiudad(ciudad);
                    }
                });
    }

    @Override
    public Datos getDatos() {
        return getStartUpData().getParametros().getDatos();
    }

    @Override
    public StartUpData getStartUpData() {
        Gson gson = new Gson();
        // The session is rebuilt if missing, and the stored JSON is parsed afresh on every call,
        // so callers see the latest write but each getter pays for a full parse.
        if (session == null)
            session = new SessionStore(getContext());
        return gson.fromJson(session.readRaw(), StartUpData.class);
    }

    @Override
    public void loadTiendas() {
        // The state list reaches the view after progress is hidden; on failure the presenter
        // receives null, which showTiendas passes to the view untouched.
        apiService
                .getStates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(item -> item)
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        presenter.hideProgress();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.showTiendas(null);
                    }

                    @Override
                    public void onNext(Object item) {
                        handleTiendas((ArrayList) item);
                    }

                    public void handleTiendas(ArrayList items) {
                        presenter.hideProgress();
                        presenter.showTiendas(items);
                    }
                });
    }

    @Override
    public ClasificacionesTienda getClasificaciones() {
        StartUpData startUpData = getStartUpData();
        // Returns null when any level of the stored chain down to clasificacionesTienda is
        // missing.
        if (startUpData != null && startUpData.getParametros() != null && startUpData.getParametros().getExtra() != null && startUpData.getParametros().getExtra().getClasificacionesTienda() != null) {
            return startUpData.getParametros().getExtra().getClasificacionesTienda();
        }
        return null;
    }

    @Override
    public void saveStartUpData(StartUpData startUpData) {
        // Only parametros is copied into a fresh StartUpData, so any other fields of the argument
        // are dropped from both stored copies.
        StartUpData data = new StartUpData();
        data.setParametros(startUpData.getParametros());
        // The in-memory Configuracion copy is updated before persisting, so it changes even if the
        // JSON write fails, and persistStartUpData reports no such failure.
        configuracion.setStartUpData(data);
        persistStartUpData(data);
    }

    @Override
    public Sorteos getSorteos() {
        StartUpData startUpData = getStartUpData();
        // Follows the same null rule as getClasificaciones, with the chain ending at
        // sorteosActivos.
        if (startUpData != null && startUpData.getParametros() != null && startUpData.getParametros().getExtra() != null && startUpData.getParametros().getExtra().getSorteosActivos() != null) {
            return startUpData.getParametros().getExtra().getSorteosActivos();
        }
        return null;
    }

    @Override
    public void updateEstablishment(String body, String token) {
        // Progress is hidden on success, failure and completion, but the GenericOk result reaches
        // the view only through onNext; an error does nothing beyond hiding progress.
        apiService
                .updateStore(body, "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(item -> item)
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {
                        presenter.hideProgress();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.hideProgress();
                    }

                    @Override
                    public void onNext(Object item) {
                        handleResult((GenericOk) item);
                    }

                    public void handleResult(GenericOk result) {
                        presenter.hideProgress();
                        presenter.showResult(result);
                    }
                });
    }

    /**
     * Resolves through the presenter to the view's application context, so it works from the
     * constructor only because the presenter sets its view first.
     */
    public Context getContext() {
        return presenter.getContext();
    }

    public void persistStartUpData(StartUpData startUpData) {
        try {
            Gson gson = new Gson();
            // Exceptions from serialization or writeRaw are swallowed, so callers get no signal
            // that the write failed.
            String json = gson.toJson(startUpData);
            session.writeRaw(json);
        } catch (Exception e) {
        }
    }

}
