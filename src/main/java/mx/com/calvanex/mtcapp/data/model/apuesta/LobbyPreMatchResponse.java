/*
 * Top level of the pre-match lobby data: a result code, message, process date, total and the list
 * of Ligas. getLigas returns a raw List, null when absent, and the setters let code fill in the
 * result without JSON.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LobbyPreMatchResponse {
    @Expose
    private Long code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private String fechaProceso;
    @Expose
    private List<Ligas> ligas;
    @Expose
    private Long total;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public List getLigas()  {
        return ligas;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
