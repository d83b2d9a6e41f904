/*
 * Holds the store classification list that Extra exposes.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class ClasificacionesTienda {
    @Expose
    private List<ClasificacionTienda> clasificacion;

    /**
     * Raw List of ClasificacionTienda; callers cast each element.
     */
    public List getClasificacion() {
        return clasificacion;
    }
}
