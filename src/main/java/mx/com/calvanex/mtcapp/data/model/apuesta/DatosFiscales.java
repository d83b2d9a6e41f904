/*
 * Holds five fiscal strings nested in DatosTicket, with no accessors.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class DatosFiscales {
    @Expose
    private String operador;
    @Expose
    private String operadorDir;
    @Expose
    private String rfcOperador;
    @Expose
    private String licenciatario;
    @Expose
    private String permisoSEGOB;
}
