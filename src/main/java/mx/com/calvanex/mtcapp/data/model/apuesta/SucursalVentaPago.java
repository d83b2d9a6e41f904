/*
 * Gson-mapped branch record with no accessors; idSucursal reads 0 when the key is absent.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class SucursalVentaPago {
    @Expose
    private String dirSucursal;
    @Expose
    private int idSucursal;
    @Expose
    private String sucursal;
}
