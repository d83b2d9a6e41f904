package report;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mx.com.calvanex.mtcapp.data.model.reporte.ReporteResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Reads the store data from the startup data and runs the sales report search on the backend
 * (reporte/venta) for the store and chain of this terminal. The reply reaches the presenter on the
 * main thread.
 */
public class ReportRemoteDataSource implements ReportDataSource {

    private final AudioSession presenter;
    private final ApiService apiService;
    private final Configuracion configuracion;
    private Disposable busqueda;

    public ReportRemoteDataSource(AudioSession presenter) {
        this.presenter = presenter;
        this.apiService = ApiClient.getInstance().getService();
        this.configuracion = (Configuracion) presenter.getContext();
    }

    /**
     * The copy kept by the application, or else the one saved in the session.
     */
    public StartUpData getStartUpData() {
        StartUpData startUpData = configuracion.getStartUpData();
        if (startUpData == null) {
            String json = new SessionStore(configuracion).readRaw();
            if (json != null && !json.isEmpty()) {
                startUpData = new Gson().fromJson(json, StartUpData.class);
            }
        }
        return startUpData;
    }

    @Override
    public Datos getDatos() {
        StartUpData startUpData = getStartUpData();
        if (startUpData == null || startUpData.getParametros() == null) {
            return null;
        }
        return startUpData.getParametros().getDatos();
    }

    /**
     * idCaja is the report classification, sent as the POS module of the search.
     */
    @Override
    public void buscar(String fechaIni, String fechaFin, String pagina, String idCaja) {
        Datos datos = getDatos();
        if (datos == null) {
            presenter.mostrarError();
            return;
        }
        apiService
                .getSalesReport(configuracion.getAppId(), datos.getIdTienda(), fechaIni, fechaFin,
                        datos.getIdCadena(), pagina, idCaja)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ReporteResponse>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        busqueda = d;
                    }

                    @Override
                    public void onNext(ReporteResponse reporteResponse) {
                        presenter.mostrarReporte(reporteResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        presenter.mostrarError();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void cancelar() {
        if (busqueda != null && !busqueda.isDisposed()) {
            busqueda.dispose();
        }
        busqueda = null;
    }
}
