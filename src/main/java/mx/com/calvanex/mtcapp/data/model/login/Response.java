/*
 * The inner part of the login reply: the cashier id as a string, plus the "tiendas" object, which
 * Gson maps to Tiendas and its list of stores.
 */
package mx.com.calvanex.mtcapp.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("idCajero")
    @Expose
    private String idCajero;
    @SerializedName("tiendas")
    @Expose
    private Tiendas tiendas;

    public String getIdCajero() {
        return idCajero;
    }

    public Tiendas getTiendas() {
        return tiendas;
    }
}
