/*
 * Declares the calls a report screen offers: showing a report, hiding progress, showing errors,
 * listing classifications and giving a context.
 */
package report;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.reporte.ReporteResponse;

public interface ReportView {

    void showReporte(ReporteResponse reporteResponse);
    Context getContext();
    void hideProgress();
    void showError(String msg);
    void setClasificaciones(List clasificaciones);
}
