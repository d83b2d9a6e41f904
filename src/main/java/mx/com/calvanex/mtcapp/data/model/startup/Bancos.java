/*
 * Holds the cuentas list of Cuenta entries.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Bancos {
    @Expose
    private List<Cuenta> cuentas;

    /**
     * Returns the raw List, so callers must cast each element to Cuenta; it is null if never
     * filled.
     */
    public List getCuentas() {
        return cuentas;
    }
}
