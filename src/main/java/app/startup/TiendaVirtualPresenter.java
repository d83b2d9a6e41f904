package app.startup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

import java.util.ArrayList;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.InputValidator;
import app.ticket.RequestSigner;
import app.ticket.SessionStore;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.ListaLadasMovi;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.CatalogoTiendaVirtual;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Estado;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualCompraRequest;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualCompraResponse;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.TiendaVirtualRequest;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Virtual store presenter: loads the catalogue of the store's chain, the states and the LADAs,
 * looks up the city of a postal code and sends the purchase with the cashier's token. Request
 * bodies are signed with RequestSigner; replies reach the view on the main thread.
 */
public class TiendaVirtualPresenter {

    private final VirtualStoreView view;
    private final ApiService apiService;
    private final Configuracion configuracion;

    public TiendaVirtualPresenter(VirtualStoreView view) {
        this.view = view;
        this.apiService = ApiClient.getInstance().getService();
        this.configuracion = (Configuracion) view.getAppContext();
    }

    /**
     * The copy kept by the application, or else the one saved in the session.
     */
    private StartUpData getStartUpData() {
        StartUpData startUpData = configuracion.getStartUpData();
        if (startUpData == null) {
            String json = new SessionStore(configuracion).readRaw();
            if (json != null && !json.isEmpty()) {
                startUpData = new Gson().fromJson(json, StartUpData.class);
            }
        }
        return startUpData;
    }

    public Datos getDatos() {
        StartUpData startUpData = getStartUpData();
        if (startUpData == null || startUpData.getParametros() == null) {
            return null;
        }
        return startUpData.getParametros().getDatos();
    }

    public String normalizeText(String text) {
        return InputValidator.normalizeText(text);
    }

    public void loadCatalog() {
        TiendaVirtualRequest request = new TiendaVirtualRequest();
        request.setAppID(configuracion.getAppId());
        request.setIdCadena(Integer.parseInt(getDatos().getIdCadena()));
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        apiService
                .getVirtualCatalog(RequestSigner.signShort(gson.toJson(request)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CatalogoTiendaVirtual>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(CatalogoTiendaVirtual catalogo) {
                        view.showCatalog(catalogo);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showAlert(view.getAppContext().getString(R.string.error_datos_obtener));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The states reach the view through showItems; a failed request hands it null.
     */
    public void loadStates() {
        apiService
                .getStates()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<Estado>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ArrayList<Estado> estados) {
                        view.showItems(estados);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showItems(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * The LADAs come with the startup data; nothing is shown when it holds none.
     */
    public void loadLadas() {
        StartUpData startUpData = getStartUpData();
        if (startUpData == null || startUpData.getParametros() == null || startUpData.getParametros().getExtra() == null) {
            return;
        }
        ListaLadasMovi ladas = startUpData.getParametros().getExtra().getLadas();
        if (ladas != null && ladas.getLada() != null) {
            view.showLadas(ladas);
        }
    }

    /**
     * Sends the signed {"codigoPostal": postalCode}. A failed lookup reaches the view as a null
     * city.
     */
    public void lookupPostalCode(String postalCode) {
        String body;
        try {
            JSONObject params = new JSONObject();
            params.put("codigoPostal", postalCode);
            body = RequestSigner.signShort(params.toString());
        } catch (Exception e) {
            view.hideProgress();
            view.showCity(null);
            return;
        }
        apiService
                .getCity(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Ciudad>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Ciudad ciudad) {
                        view.hideProgress();
                        view.showCity(ciudad);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showCity(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Buys with the cashier's token; a failed request reaches the view as a null response.
     */
    public void purchase(TiendaVirtualCompraRequest request, String token) {
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        apiService
                .buyVirtualStore(RequestSigner.signShort(gson.toJson(request)), "Bearer " + token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TiendaVirtualCompraResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(TiendaVirtualCompraResponse response) {
                        view.hideProgress();
                        view.showPurchaseResult(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideProgress();
                        view.showPurchaseResult(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
