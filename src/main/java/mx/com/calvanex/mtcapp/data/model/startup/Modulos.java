/*
 * Holds a modulo list and a nested Modulos of the same type; only the list has a getter.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Modulos {
    @Expose
    private Modulos modulos;
    @Expose
    private List<Modulo> modulo;

    public List getModulo() {
        return modulo;
    }
}
