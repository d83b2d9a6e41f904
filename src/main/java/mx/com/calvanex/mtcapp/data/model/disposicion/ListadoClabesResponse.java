/*
 * Response to a CLABE listing with the entries, an actualizada value, a maximum count, and a
 * result code and message. The code and message have setters but no getters here.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ListadoClabesResponse {

    @SerializedName("actualizada")private int actualizada;
    @SerializedName("codigoRespuesta")private int codigoRespuesta;
    @SerializedName("mensajeRespuesta")private String mensajeRespuesta;
    @SerializedName("maxClabes")private int maxClabes;
    @SerializedName("listado")private List<Listado> listado;

    public int getActualizada() {
        return actualizada;
    }

    /**
     * Raw List of Listado that is null if "listado" was absent, so callers must check it before
     * iterating.
     */
    public List getListado() {
        return listado;
    }

    /**
     * maxClabes reads 0 when the key is absent.
     */
    public int getMaxClabes() {
        return maxClabes;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
