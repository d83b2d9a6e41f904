/*
 * Holds the ficha list, returned as a raw List of Ficha that callers must cast.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Fichas {
    @Expose
    private List<Ficha> ficha;

    public List getFicha() {
        return ficha;
    }
}
