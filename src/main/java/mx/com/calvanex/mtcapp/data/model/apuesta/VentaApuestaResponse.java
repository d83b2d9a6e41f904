/*
 * Holds a bet-sale reply. Gson fills it from JSON, and unlike the payment and status replies it
 * also has setters, so code can build or change one directly.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class VentaApuestaResponse {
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

    /**
     * code and codigoRespuesta are separate ints, and each reads 0 when its key is missing.
     */
    public int getCode() {
        return code;
    }

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public DatosTicket getDatosTicket() {
        return datosTicket;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setDatosTicket(DatosTicket datosTicket) {
        this.datosTicket = datosTicket;
    }

    /**
     * fechaProceso can be written through this setter but has no getter to read it back.
     */
    public void setFechaProceso(String fechaProceso) {
        this.fechaProceso = fechaProceso;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
