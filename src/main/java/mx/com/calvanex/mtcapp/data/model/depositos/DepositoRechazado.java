/*
 * Gson target holding a numeric code and a message read from the JSON keys "codigo" and "mensaje";
 * it is read-only after parsing.
 */
package mx.com.calvanex.mtcapp.data.model.depositos;

import com.google.gson.annotations.SerializedName;

public class DepositoRechazado {

    @SerializedName("codigo")
    private int codigo;

    @SerializedName("mensaje")
    private String mensaje;

    public int getCodigo() {
        return codigo;
    }

    public String getMensaje() {
        return mensaje;
    }
}
