/*
 * Maps a service reply with capitalized JSON keys onto Java fields through @SerializedName. Only
 * the code, the success flag and the message have getters, and only the code and the flag have
 * setters.
 */
package mx.com.calvanex.mtcapp.data.model.generic;

import com.google.gson.annotations.SerializedName;

public class GenericResponse {

    @SerializedName("Codigorespuesta")
    private long codigorespuesta;
    @SerializedName("Exito")
    private Boolean exito;
    @SerializedName("Mensajerespuesta")
    private String mensajerespuesta;
    @SerializedName("Mensajeaclaraciones1")
    private String mensajeaclaraciones1;
    @SerializedName("Mensajeaclaraciones2")
    private String mensajeaclaraciones2;
    @SerializedName("Pin")
    private String pin;
    @SerializedName("Referencia1")
    private String referencia1;
    @SerializedName("Referencia2")
    private String referencia2;
    @SerializedName("Monto")
    private Double monto;
    @SerializedName("Comision")
    private Double comision;
    @SerializedName("NumTransaccion")
    private Long numTransaccion;
    @SerializedName("FechaRequest")
    private String fechaRequest;
    @SerializedName("FechaResponse")
    private String fechaResponse;
    @SerializedName("NumeroAutorizacion")
    private String numeroAutorizacion;

    public Long getCodigorespuesta() {
        return codigorespuesta;
    }

    public Boolean getExito() {
        return exito;
    }

    public String getMensajerespuesta() {
        return mensajerespuesta;
    }

    public void setCodigorespuesta(Long codigorespuesta) {
        this.codigorespuesta = codigorespuesta;
    }

    public void setExito(Boolean exito) {
        this.exito = exito;
    }
}
