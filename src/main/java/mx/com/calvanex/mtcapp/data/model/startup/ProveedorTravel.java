/*
 * Travel eSIM provider with price, id, label and a float maximum amount; a missing max_importe
 * reads as 0.0.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class ProveedorTravel {
    @SerializedName("clave_producto")
    private String claveProducto;

    @SerializedName("costo")
    private float costo;
    public float getCosto() { return costo; }

    @SerializedName("id")
    private Integer id;
    public Integer getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    @SerializedName( "max_importe")
    private float max_importe;
    public float getMaxImporte() { return max_importe; }

    /**
     * Gson uses this no-argument constructor to create instances before setting fields.
     */
    public ProveedorTravel() {
    }
}
