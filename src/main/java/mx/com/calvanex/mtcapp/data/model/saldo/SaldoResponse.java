/*
 * Balance query reply. Gson reads the credit, the balance and the available balance along with the
 * date and time. Only the three amounts have getters, and each can be null if its key is absent.
 */
package mx.com.calvanex.mtcapp.data.model.saldo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SaldoResponse {

    @SerializedName("Credito")
    private Double credito;
    /**
     * Typed as Object, so Gson fills each element with generic maps, lists, strings, doubles or
     * booleans.
     */
    @SerializedName("Detail")
    private List<Object> detail;
    @SerializedName("Fecha")
    private String fecha;
    @SerializedName("Hora")
    private String hora;
    @SerializedName("Saldo")
    private Double saldo;
    @SerializedName("saldoDisponible")
    private Double saldoDisponible;

    public Double getCredito() {
        return credito;
    }

    public Double getSaldo() {
        return saldo;
    }

    public Double getSaldoDisponible() {
        return saldoDisponible;
    }

}
