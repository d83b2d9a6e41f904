/*
 * Holds a branch name and address nested in DatosTicket; only the name has a getter.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class DatosSucursal {
    @Expose
    private String sucursal;
    @Expose
    private String dirSucursal;

    public String getSucursal() {
        return sucursal;
    }
}
