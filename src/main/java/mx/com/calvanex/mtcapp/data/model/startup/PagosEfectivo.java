/*
 * Holds the cash-payment provider list, returned as a raw List.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class PagosEfectivo {
    private List<ProveedorPagosEfectivo> proveedor;

    public List getProveedor() {
        return proveedor;
    }
}
