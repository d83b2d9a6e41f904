/*
 * Top-up section: a list of Proveedor objects, returned as a raw List.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Recargas {

    @Expose
    private List<Proveedor> proveedor;

    public List getProveedor() {
        return proveedor;
    }

}
