/*
 * Holds the eSIM provider list, returned as a raw List of ProveedorEsim that needs a cast.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Esim {
    @Expose
    private List<ProveedorEsim> proveedor;

    public List getProveedor() {
        return proveedor;
    }
}
