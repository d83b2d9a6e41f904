/*
 * Store classification with an id, a description and a selection flag; only the flag is writable,
 * so it can be toggled after parsing.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class ClasificacionTienda {
    @SerializedName("id")
    private Integer id;
    @SerializedName("descripcion")
    private String descripcion;
    /**
     * This boxed Boolean stays null when the key is absent, so unboxing getSeleccionado into a
     * boolean would throw NullPointerException.
     */
    @SerializedName("seleccionado")
    private Boolean seleccionado;

    public String getDescripcion() {
        return descripcion;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getSeleccionado() {
        return seleccionado;
    }

    public void setSeleccionado(Boolean seleccionado){
        this.seleccionado = seleccionado;
    }
}
