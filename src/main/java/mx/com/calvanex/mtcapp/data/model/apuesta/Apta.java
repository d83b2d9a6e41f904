/*
 * Holds five exposed betting-line fields read from JSON. It has no accessors, so reflection is the
 * only way its values are read.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Apta {

    @Expose
    private String idTipoLinea;
    @Expose
    private Long numero;
    @Expose
    private Long secuenciaLineaApuesta;
    @Expose
    private String statusLineaApuesta;
    @Expose
    private String tipoApuesta;

}
