/*
 * One page of the transaction report. Gson parses the page position (del, al, paginaActual,
 * paginas), the total count, the money totals, and a list of Registro rows.
 */
package mx.com.calvanex.mtcapp.data.model.reporte;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReporteResponse {

    @SerializedName("al")
    private Long al;
    @SerializedName("del")
    private Long del;
    @SerializedName("paginaActual")
    private Long paginaActual;
    /**
     * This is a primitive int, so a missing key yields 0 pages rather than null.
     */
    @SerializedName("paginas")
    private int paginas;
    @SerializedName("registros")
    private List<Registro> registros;
    @SerializedName("total")
    private Long total;
    @SerializedName("totalComisiones")
    private Double totalComisiones;
    @SerializedName("totalEntradas")
    private Double totalEntradas;
    @SerializedName("totalSalidas")
    private Double totalSalidas;

    public int getPaginas() {
        return paginas;
    }

    /**
     * Returns the raw List held by this object. Its elements are Registro instances because Gson
     * builds them from the field's declared generic type, so callers cast each element to
     * Registro.
     */
    public List getRegistros() {
        return registros;
    }

    public Double getTotalEntradas() {
        return totalEntradas;
    }

    public Double getTotalSalidas() {
        return totalSalidas;
    }
}
