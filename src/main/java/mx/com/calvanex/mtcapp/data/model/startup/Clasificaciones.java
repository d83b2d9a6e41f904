/*
 * Holds the clasificacion list.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Clasificaciones {
    @Expose
    private List<Clasificacion> clasificacion;

    /**
     * Raw List of Clasificacion; callers cast each element.
     */
    public List getClasificacion() {
        return clasificacion;
    }
}
