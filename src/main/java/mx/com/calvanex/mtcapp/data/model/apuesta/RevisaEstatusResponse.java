/*
 * Status reply with the same five fields as the payment and sale replies. Only codigoRespuesta and
 * datosTicket have getters, so the other three are reachable only by reflection.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class RevisaEstatusResponse {
    @Expose
    private int code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private DatosTicket datosTicket;
    @Expose
    private String fechaProceso;
    @Expose
    private String mensajeRespuesta;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public DatosTicket getDatosTicket() {
        return datosTicket;
    }
}
