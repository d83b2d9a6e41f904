/*
 * Groups one ticket's data: the Apuesta, sale and payment timestamps as strings, branch, legends,
 * fiscal data, values and ticket type. It keeps its own boletoNumero apart from the one inside
 * Apuesta, and nothing here keeps the two equal.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class DatosTicket {
    @Expose
    private Apuesta apuesta;
    @Expose
    private String fechaHoraVenta;
    @Expose
    private String fechaHoraPago;
    @Expose
    private String boletoNumero;
    @Expose
    private DatosSucursal datosSucursal;
    @Expose
    private SucursalVentaPago sucursalVentaPago;
    @Expose
    private Leyendas leyendas;
    @Expose
    private DatosFiscales datosFiscales;
    @Expose
    private Valores valores;
    @Expose
    private String tipoBoleto;

    public Apuesta getApuesta() {
        return apuesta;
    }

    public String getBoletoNumero() {
        return boletoNumero;
    }

    public DatosSucursal getDatosSucursal() {
        return datosSucursal;
    }

    public Valores getValores() {
        return valores;
    }
}
