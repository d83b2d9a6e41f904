/*
 * A continent entry with an id, an image, a label and its list of PaisTravel, each filled from the
 * matching JSON key.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ContinenteTravel {
    @SerializedName("id")
    private Integer id;
    @SerializedName("imagen")
    private String imagen;
    @SerializedName("label")
    private String label;
    @SerializedName("paises")
    private ArrayList<PaisTravel> paises;

    public Integer getId() {
        return this.id;
    }

    public String getImagen(){
        return this.imagen;
    }

    public String getLabel(){
        return this.label;
    }

    /**
     * Returns the raw ArrayList whose elements are PaisTravel; it is null when the paises key is
     * absent.
     */
    public ArrayList getPaises(){
        return this.paises;
    }

}
