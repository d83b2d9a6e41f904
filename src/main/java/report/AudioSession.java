package report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.reporte.ReporteResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Clasificacion;
import mx.com.calvanex.mtcapp.data.model.startup.Clasificaciones;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;

/**
 * Presenter of the sales report screen: offers the report classifications, checks the search
 * form and asks the data source for one page of the report, whose reply goes back to the view.
 * Dates are the text the date pickers write, day/month/year without zero padding.
 */
public class AudioSession {

    private static final String FORMATO_FECHA = "d/M/yyyy";

    private final ReportViewContract view;
    private ReportDataSource dataSource;

    public AudioSession(ReportViewContract view) {
        this.view = view;
    }

    /**
     * Creates the data source and hands the classifications of the startup data to the view.
     */
    public void start() {
        ReportRemoteDataSource remoteDataSource = new ReportRemoteDataSource(this);
        dataSource = remoteDataSource;
        List clasificaciones = new ArrayList();
        StartUpData startUpData = remoteDataSource.getStartUpData();
        if (startUpData != null && startUpData.getParametros() != null) {
            Clasificaciones catalogo = startUpData.getParametros().getClasificaciones();
            if (catalogo != null && catalogo.getClasificacion() != null) {
                clasificaciones.addAll(catalogo.getClasificacion());
            }
        }
        view.setClasificaciones(clasificaciones);
    }

    public Datos getDatos() {
        return dataSource.getDatos();
    }

    /**
     * Asks for one page of the report of the classification idClasificacion between both dates.
     * A search still pending is dropped first, so only the newest reply reaches the view.
     */
    public void solicitarReporte(String fechaInicio, String fechaFin, String pagina, String idClasificacion) {
        dataSource.cancelar();
        dataSource.buscar(fechaInicio, fechaFin, pagina, idClasificacion);
    }

    void mostrarReporte(ReporteResponse reporteResponse) {
        view.hideProgress();
        view.showReporte(reporteResponse);
    }

    void mostrarError() {
        view.hideProgress();
        view.showError(view.getAppContext().getString(R.string.error_generico));
    }

    android.content.Context getContext() {
        return view.getAppContext();
    }

    public boolean esVacio(String texto) {
        return texto == null || texto.trim().isEmpty();
    }

    public boolean esClasificacionVacia(Clasificacion clasificacion) {
        return clasificacion == null || esVacio(clasificacion.getValue());
    }

    /**
     * True when both dates are valid and the start date is not after the end date.
     */
    public boolean validarRangoFechas(String fechaInicio, String fechaFin) {
        Date inicio = leerFecha(fechaInicio);
        Date fin = leerFecha(fechaFin);
        return inicio != null && fin != null && !inicio.after(fin);
    }

    /**
     * True when both dates are valid and neither lies after today.
     */
    public boolean validarFechas(String fechaInicio, String fechaFin) {
        Date inicio = leerFecha(fechaInicio);
        Date fin = leerFecha(fechaFin);
        Date hoy = new Date();
        return inicio != null && fin != null && !inicio.after(hoy) && !fin.after(hoy);
    }

    private Date leerFecha(String fecha) {
        if (esVacio(fecha)) {
            return null;
        }
        SimpleDateFormat formato = new SimpleDateFormat(FORMATO_FECHA, new Locale("es", "MX"));
        formato.setLenient(false);
        try {
            return formato.parse(fecha.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
