/*
 * Provider node shared by several sections: it holds an id, label and image plus separate product
 * lists for top-ups, prepaid items, PINs and services. Any list whose key is absent stays null.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Proveedor {

    @SerializedName("id")
    private String id;
    public String getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    @SerializedName( "imagen")
    private String imagen;
    public String getImagen() { return imagen; }

    @Expose
    private List<Recarga> recarga;
    /**
     * The list getters are raw, so callers cast each element to Recarga, Prepago, Pin or Servicio.
     */
    public List getRecarga() { return recarga; }

    @Expose
    private List<Prepago> prepago;
    public List getPrepago() { return prepago; }

    @Expose
    private List<Pin> pines;
    public List getPines() { return pines; }

    @SerializedName("servicio" )
    private List<Servicio> servicio;
    public List getServicio() { return servicio; }
}
