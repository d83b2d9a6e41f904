/*
 * SIM section: a list of ProveedorSim under the proveedor key, given back as a raw List.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Sim {

    @Expose
    private List<ProveedorSim> proveedor;

    public List getProveedor() {
        return proveedor;
    }

}
