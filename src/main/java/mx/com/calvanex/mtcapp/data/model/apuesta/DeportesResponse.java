/*
 * Wraps the list of sports with a result code, message and process date. The setters for code and
 * message let a response be built without parsing JSON.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DeportesResponse {
    @Expose
    private int code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private String fechaProceso;
    @Expose
    private List<Deporte> deportes;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    /**
     * Raw List of Deporte, null when the JSON had no deportes key.
     */
    public List getDeportes() {
        return deportes;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
