/*
 * Holds a list of ProveedorCobro, returned as a raw List by getProveedor.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class Cobros {
    private List<ProveedorCobro> proveedor;

    public List getProveedor() {
        return proveedor;
    }
}
