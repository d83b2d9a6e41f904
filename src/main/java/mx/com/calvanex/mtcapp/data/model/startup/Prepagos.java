/*
 * Prepaid section: a list of Proveedor, each carrying its own product lists.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Prepagos {

    @Expose
    private List<Proveedor> proveedor;

    /**
     * Raw List of Proveedor; null when the key is missing.
     */
    public List getProveedor() {
        return proveedor;
    }

}
