/*
 * Bundles an event header Eve, its selection lines Lin and an Apta; getLin returns the lines as a
 * raw List.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Evento {

    @Expose
    private Eve eve;
    @Expose
    private List<Lin> lin;
    @Expose
    private Apta apta;

    public Eve getEve() {
        return eve;
    }

    public List getLin() {
        return lin;
    }
}
