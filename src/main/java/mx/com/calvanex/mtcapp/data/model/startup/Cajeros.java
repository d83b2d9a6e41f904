/*
 * Holds the cajero list.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Cajeros {
    @Expose
    private List<Cajero> cajero;

    /**
     * Raw List whose elements are Cajero and need a cast.
     */
    public List getCajero() {
        return cajero;
    }
}
