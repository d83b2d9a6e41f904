/*
 * Holds a numeric result code and message, plus an extra code with no accessor. The setters let
 * code fill in the result without parsing JSON.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class ConfirmaVentaApuestaResponse {

    @Expose
    private int code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }

}
