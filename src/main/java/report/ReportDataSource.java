/*
 * Declares a source of startup data that can also start and cancel a paged report search.
 */
package report;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface ReportDataSource {

    Datos getDatos();
    void buscar(String fechaIni, String fechaFin, String pagina, String idCaja);
    void cancelar();
}
