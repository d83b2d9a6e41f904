/*
 * Wraps a list of Liga with a result code, message and process date. getLigas returns a raw List,
 * null when the key is missing, and the two setters let code build a response without JSON.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LigasResponse {
    @Expose
    private int code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private String fechaProceso;
    @Expose
    private List<Liga> ligas;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public List getLigas() {
        return ligas;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
