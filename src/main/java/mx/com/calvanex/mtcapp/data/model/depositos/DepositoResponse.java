/*
 * Gson target for a deposit reply that carries a detail list plus date, credit, time and balance
 * values. Only the detail list has a getter, so the other four values are filled but never read
 * through this class.
 */
package mx.com.calvanex.mtcapp.data.model.depositos;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;

public class DepositoResponse {

    @SerializedName("Detail")
    private List<GenericResponse> detail;

    @SerializedName("Fecha")
    private String fecha;

    @SerializedName("Credito")
    private Double credito;

    @SerializedName("Hora")
    private String hora;

    @SerializedName("Saldo")
    private Double saldo;

    /**
     * Returns the raw List type, so callers receive GenericResponse elements without compile-time
     * typing; the list is null when the "Detail" key was absent.
     */
    public List getDetail() {
        return detail;
    }
}
