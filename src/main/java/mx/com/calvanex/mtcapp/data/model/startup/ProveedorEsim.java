/*
 * eSIM provider entry with product code, price, id, label and image, plus its list of Recarga
 * plans.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProveedorEsim {
    @SerializedName("clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }

    /**
     * A float costo reads 0.0 when missing, while the boxed Integer id stays null, so callers can
     * tell a missing id apart but not a missing price.
     */
    @SerializedName("costo")
    private float costo;
    public float getCosto() { return costo; }

    @SerializedName("id")
    private Integer id;
    public Integer getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    @SerializedName( "imagen")
    private String imagen;
    public String getImagen() { return imagen; }

    @Expose
    private List<Recarga> recarga;
    public List getRecarga() { return recarga; }
}
