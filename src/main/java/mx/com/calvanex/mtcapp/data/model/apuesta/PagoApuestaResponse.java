/*
 * Receives a bet-payment reply that Gson fills from JSON and callers read through getters. There
 * are no setters, and datosTicket is null when the reply has no such object.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class PagoApuestaResponse {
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

    public int getCode() {
        return code;
    }

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public DatosTicket getDatosTicket() {
        return datosTicket;
    }

    public String getFechaProceso() {
        return fechaProceso;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }
}
