/*
 * Holds two legend strings nested in DatosTicket, with no accessors.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Leyendas {
    @Expose
    private String leyenda1;
    @Expose
    private String leyenda2;
}
