/*
 * Wraps a single Proveedor under the proveedor key, unlike Prepagos and Recargas, which hold
 * lists.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

public class Pines {

    @Expose
    private Proveedor proveedor;

    public Proveedor getProveedor() {
        return proveedor;
    }
}
