/*
 * Gson target for the reply to a balance disbursement. It carries result and error codes,
 * messages, state, tracking key and origin folio. Only the codes, the two messages and the folio
 * have getters, and the setters for code and message let callers fill in a result locally.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

public class DisposicionSaldoResponse {

    @Expose private int cadena;
    @Expose private String causaDevolucion;
    @Expose private String claveRastreo;
    /**
     * codigoError and codigoRespuesta are primitive ints, so absent keys read as 0.
     */
    @Expose private int codigoError;
    @Expose private int codigoRespuesta;
    @Expose private String conceptoPago;
    @Expose private String estado;
    @Expose private String folioOrigen;
    @Expose private int id;
    @Expose private String mensajeRespuesta;
    @Expose private String msg;

    public int getCodigoError() {
        return codigoError;
    }

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public String getFolioOrigen() {
        return folioOrigen;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public String getMsg() {
        return msg;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
