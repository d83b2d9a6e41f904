/*
 * Connects a TiendaView screen to a StartUpRepositoryImpl. Outgoing calls build a JSON body, pass
 * it through RequestSigner.signShort and hand it to the repository. The repository answers later
 * on the main thread by calling this presenter's show and hide methods, which forward to the view.
 * The getters return startup data that the repository reads from local storage. The presenter and
 * the repository reference each other, and the repository gets its Context through getContext,
 * which reads the view.
 */
package app.startup.presentation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.ticket.RequestSigner;

import java.util.ArrayList;

import mx.com.calvanex.mtcapp.data.model.actualizaciondatos.DatosEstablecimiento;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.ClasificacionesTienda;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.Sorteos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;
import mx.com.calvanex.mtcapp.data.model.terminos.AceptaTerminosCondicionesRequest;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;

import org.json.JSONObject;

public class StartUpPresenter {

    private StartUpRepository repository;

    private TiendaView view;

    public StartUpPresenter(TiendaView view) {
        this.view = view;
        // The view must be set first, because the repository constructor calls back into
        // getContext, which reads this.view; swapping these two lines throws a
        // NullPointerException.
        this.repository = new StartUpRepositoryImpl(this);
    }

    public void acceptTerms(int modulo, String accessToken) {
        // HTML escaping is disabled so characters such as < or = stay literal in the JSON that
        // gets signed, instead of becoming Unicode escapes.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        AceptaTerminosCondicionesRequest request = new AceptaTerminosCondicionesRequest();
        request.setIdCatalogoTerminos(modulo);
        repository.acceptTerms(RequestSigner.signShort(gson.toJson(request)), accessToken);
    }

    public void updateEstablishment(DatosEstablecimiento datosEstablecimiento, String token) {
        repository.updateEstablishment(RequestSigner.signShort(datosEstablecimiento.getJsonBody()), token);
    }

    public void hideProgress() {
        view.hideProgress();
    }

    public void loadTiendas() {
        repository.loadTiendas();
    }

    public void loadCiudadByPostalCode(String postalCode) {
        try {
            JSONObject params = new JSONObject();
            params.put("codigoPostal", postalCode);
            repository.loadCiudadByPostalCode(RequestSigner.signShort(params.toString()));
        } catch (Exception e) {
            view.showCiudad(null);
        }
    }

    public ClasificacionesTienda getClasificaciones() {
        return repository.getClasificaciones();
    }

    public Datos getDatos() {
        return repository.getDatos();
    }

    public Sorteos getSorteos() {
        return repository.getSorteos();
    }

    public Terminos findTerminos(int idCatalogo) {
        return repository.findTerminos(idCatalogo);
    }

    public StartUpData getStartUpData() {
        return repository.getStartUpData();
    }

    public Context getContext() {
        return view.getAppContext();
    }

    public void showTiendas(ArrayList items) {
        // the first entry of the list is not shown
        if (items != null && items.size() > 0) {
            // The list is changed in place: [a, b, c] reaches the view as [b, c] and a one-item
            // list as empty, while null, which is sent when the request fails, passes through
            // unchanged.
            items.remove(0);
        }
        view.showTiendas(items);
    }

    public void showCiudad(Ciudad ciudad) {
        view.showCiudad(ciudad);
    }

    public void showResult(GenericOk genericOk) {
        view.showResult(genericOk);
    }

    public void showTermsResult(boolean accepted) {
        view.showTermsResult(accepted);
    }

    public void saveStartUpData(StartUpData startUpData) {
        repository.saveStartUpData(startUpData);
    }
}
