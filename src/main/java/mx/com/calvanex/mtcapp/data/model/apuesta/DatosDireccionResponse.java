/*
 * Wraps a list of Direccion entries with a result code and message. getDireccion returns it as a
 * raw List, which is null when the key was absent.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DatosDireccionResponse {
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private List<Direccion> direccion;

    public List getDireccion() {
        return direccion;
    }
}
