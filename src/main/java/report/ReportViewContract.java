/*
 * Declares the calls ReportFragment implements: showing a report, hiding progress, showing errors,
 * listing classifications and giving an application context.
 */
package report;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.reporte.ReporteResponse;

public interface ReportViewContract {
    void showReporte(ReporteResponse reporteResponse);
    Context getAppContext();
    void hideProgress();
    void showError(String msg);
    void setClasificaciones(List clasificaciones);
}
