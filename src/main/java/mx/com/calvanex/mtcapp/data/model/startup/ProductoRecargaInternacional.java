/*
 * One international top-up product; fields without @SerializedName map to JSON keys spelled
 * exactly as their names.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class ProductoRecargaInternacional {

    private String costo;
    public String getCosto() { return costo; }

    /**
     * Primitive int, so a missing id reads as 0 rather than null.
     */
    private int id;
    public int getId() { return id; }

    @SerializedName("clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }

    @SerializedName( "desc_ticket")
    private String descTicket;

    private String label;
    public String getLabel() { return label; }
}
