/*
 * Wraps the Evento list nested in Ligas; getEventos returns it as a raw List.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class DatosVista {

    @Expose
    private List<Evento> eventos;

    public List getEventos() {
        return eventos;
    }
}
