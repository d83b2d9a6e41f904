/*
 * Country entry inside a ContinenteTravel, holding an id, an image, a label and its list of
 * ProveedorTravel, each filled from the JSON key of the same name.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaisTravel {
    @SerializedName("id")
    private Integer id;
    @SerializedName("imagen")
    private String imagen;
    @SerializedName("label")
    private String label;
    @SerializedName("proveedor")
    private ArrayList<ProveedorTravel> proveedor;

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
     * Returns the raw ArrayList of ProveedorTravel, or null when proveedor is absent.
     */
    public ArrayList getProveedor(){
        return this.proveedor;
    }
}
