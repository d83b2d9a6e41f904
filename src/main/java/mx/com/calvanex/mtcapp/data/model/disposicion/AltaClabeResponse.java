/*
 * Reply to a CLABE registration that holds a numeric result code and a message; its setters also
 * let callers build a result locally.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

public class AltaClabeResponse {

    /**
     * A missing codigoRespuesta key leaves this field at 0, which cannot be told apart from a real
     * code of 0.
     */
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
