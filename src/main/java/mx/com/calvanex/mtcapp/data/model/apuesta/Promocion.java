/*
 * Gson-mapped record with no accessors; idPromo is a boxed Long, so it is null when absent.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Promocion {
    @Expose
    private String descripcion;
    @Expose
    private Long idPromo;
    @Expose
    private String nombre;
}
