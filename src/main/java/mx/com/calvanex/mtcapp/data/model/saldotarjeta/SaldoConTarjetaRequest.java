/*
 * Request for topping up balance by card. Callers set the amount, deposit amount, name, email and
 * phone, and then call toJson to get the body text. Fields left null are omitted, because
 * JSONObject.put with a null value removes the key.
 */
package mx.com.calvanex.mtcapp.data.model.saldotarjeta;

import com.google.gson.annotations.Expose;

import org.json.JSONObject;

public class SaldoConTarjetaRequest {

    @Expose
    private Double monto;
    @Expose
    private String nombre;
    @Expose
    private String email;
    @Expose
    private String telefono;
    @Expose
    private Double montoDeposito;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMonto(Double monto) {
        this.monto = monto;
    }

    public void setMontoDeposito(Double montoDeposito) {
        this.montoDeposito = montoDeposito;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    /**
     * Unlike the other toJson methods, any failure returns an empty string rather than partial
     * JSON. For example, JSONObject rejects a non-finite Double, so monto set to Double.NaN makes
     * this return "".
     */
    public String toJson() {

        JSONObject requestBody = new JSONObject();

        try {
            requestBody.put("monto", monto);
            requestBody.put("nombre", nombre);
            requestBody.put("email", email);
            requestBody.put("telefono", telefono);
            requestBody.put("montoDeposito", montoDeposito);
        } catch (Exception e) {
            return "";
        }

        return requestBody.toString();
    }
}
