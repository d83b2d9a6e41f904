/*
 * Flags whether a pre-approved credit is active. activo defaults to false when absent, and id has
 * no getter.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class CreditoPreAprobado {
    @SerializedName("activo")
    private boolean activo;
    @SerializedName("id")
    private int id;

    public boolean getActivo() {
        return activo;
    }
}
