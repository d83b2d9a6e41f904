/*
 * Services section holding one Proveedor, whose servicio list carries the services.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Servicios {
    @SerializedName("proveedor")
    private Proveedor proveedor;

    public Proveedor getProveedor() {
        return proveedor;
    }
}
