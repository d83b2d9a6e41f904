/*
 * Mutable bean that collects the fields of a deposit report through setters and turns them into a
 * JSON string with toJson. The @SerializedName keys match the keys written by toJson, so Gson and
 * the hand-built JSON use the same names. idCuenta, extension, idFormaPago and idBanco have
 * setters but no getters, so toJson is their only way out of the object.
 */
package mx.com.calvanex.mtcapp.data.model.depositos;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class DepositosRequest {

    /**
     * Every field is a String, so amounts, dates and ids keep the exact text the caller set;
     * nothing here parses or validates them.
     */
    @SerializedName("idCuenta")private String idCuenta;
    @SerializedName("referencia")private String referencia;
    @SerializedName("fecha")private String fecha;
    @SerializedName("monto")private String monto;
    @SerializedName("idFormaPago")private String idFormaPago;
    @SerializedName("observaciones")private String observaciones;
    @SerializedName("extension")private String extension;
    @SerializedName("horaDeposito")private String horaDeposito;
    @SerializedName("idBanco")private String idBanco;

    /**
     * The no-argument constructor leaves every field null until its setter is called.
     */
    public DepositosRequest() {

    }

    public String getFecha() {
        return fecha;
    }

    public String getHoraDeposito() {
        return horaDeposito;
    }

    public String getMonto() {
        return monto;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getReferencia() {
        return referencia;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public void setHoraDeposito(String horaDeposito) {
        this.horaDeposito = horaDeposito;
    }

    public void setIdBanco(String idBanco) {
        this.idBanco = idBanco;
    }

    public void setIdCuenta(String idCuenta) {
        this.idCuenta = idCuenta;
    }

    public void setIdFormaPago(String idFormaPago) {
        this.idFormaPago = idFormaPago;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setObservaciones(String observaciones) {
        this.observaciones = observaciones;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    /**
     * Builds the body with org.json rather than Gson; a field left null is removed by put, so if
     * only monto is set to "100.00" the result is {"monto":"100.00"}.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idCuenta", idCuenta);
            jsonObject.put("referencia", referencia);
            jsonObject.put("fecha", fecha);
            jsonObject.put("monto", monto);
            jsonObject.put("idFormaPago", idFormaPago);
            jsonObject.put("observaciones", observaciones);
            jsonObject.put("extension", extension);
            jsonObject.put("horaDeposito", horaDeposito);
            jsonObject.put("idBanco", idBanco);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
