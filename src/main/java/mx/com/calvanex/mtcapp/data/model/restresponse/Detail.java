/*
 * Gson target for one result entry inside RestResponse.Detail. It carries a response code, a
 * success flag and message, a PIN, the authorization and transaction numbers, the references, the
 * request and response timestamps, the amount, the commission, and two clarification messages. The
 * three setters let code overwrite the code, flag and message, whether on a parsed instance or on
 * one made with the no-arg constructor.
 */
package mx.com.calvanex.mtcapp.data.model.restresponse;

import com.google.gson.annotations.SerializedName;

public class Detail {

    /**
     * Gson matches keys case-sensitively, so spellings such as "Codigorespuesta" with a lowercase
     * r must match the server exactly. This field is a primitive int, so a missing key reads as 0.
     */
    @SerializedName("Codigorespuesta")
    private int codigorespuesta;
    /**
     * Boxed Boolean: if the key is absent, getExito returns null. Testing it with
     * Boolean.TRUE.equals(...) avoids an unboxing NullPointerException.
     */
    @SerializedName("Exito")
    private Boolean exito;
    @SerializedName("Mensajerespuesta")
    private String mensajerespuesta;
    @SerializedName("Mensajeaclaraciones1")
    private String mensajeaclaraciones1;
    @SerializedName("Pin")
    private String pin;
    @SerializedName("NumeroAutorizacion")
    private String numeroAutorizacion;
    @SerializedName("NumTransaccion")
    private Long numTransaccion;
    @SerializedName("Referencia1")
    private String referencia1;
    @SerializedName("Referencia2")
    private String referencia2;
    @SerializedName("FechaRequest")
    private String fechaRequest;
    @SerializedName("FechaResponse")
    private String fechaResponse;
    @SerializedName("Monto")
    private Double monto;
    @SerializedName("Comision")
    private Double comision;
    @SerializedName("Mensajeaclaraciones2")
    private String mensajeaclaraciones2;

    /**
     * Used by Gson and by callers that build a Detail and then fill it through the setters.
     */
    public Detail() {
    }

    public int getCodigorespuesta() {
        return codigorespuesta;
    }

    public Boolean getExito() {
        return exito;
    }

    public String getMensajeaclaraciones1() {
        return mensajeaclaraciones1;
    }

    public String getMensajerespuesta() {
        return mensajerespuesta;
    }

    public Double getMonto() {
        return monto;
    }

    public Long getNumTransaccion() {
        return numTransaccion;
    }

    public String getNumeroAutorizacion() {
        return numeroAutorizacion;
    }

    public String getPin() {
        return pin;
    }

    public String getReferencia1() {
        return referencia1;
    }

    public String getReferencia2() {
        return referencia2;
    }

    public void setCodigorespuesta(int codigorespuesta) {
        this.codigorespuesta = codigorespuesta;
    }

    public void setExito(Boolean exito) {
        this.exito = exito;
    }

    public void setMensajerespuesta(String mensajerespuesta) {
        this.mensajerespuesta = mensajerespuesta;
    }
}
