/*
 * Wrapper that reads the JSON array "listadoEntidades" into Entidades items and returns them
 * through an untyped List getter.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class EntidadesBanco {

    @SerializedName("listadoEntidades")
    @Expose private List<Entidades> entidades;

    public List getEntidades() {
        return entidades;
    }

}
