/*
 * Holds a Gson-deserialized response: the JSON keys "Codigorespuesta" and "Mensajerespuesta" fill
 * a numeric code and a message, read through getters only.
 */
package mx.com.calvanex.mtcapp.data.model.traspasosaldo;

import com.google.gson.annotations.SerializedName;

public class TraspasoResponse
{
    @SerializedName("Codigorespuesta")
    private Long codigorespuesta;

    @SerializedName("Mensajerespuesta")
    private String mensajerespuesta;

    public Long getCodigorespuesta() {
        return codigorespuesta;
    }

    public String getMensajerespuesta() {
        return mensajerespuesta;
    }
}
