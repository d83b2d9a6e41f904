/*
 * Holds a single message string nested in DatosAltaClienteResponse, with no accessor.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Mensajes {

    @Expose
    private String mensaje;
}
