/*
 * One top-up amount offered by a provider, with price, offer text and product code, all read as
 * Strings.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Recarga {

    @SerializedName("id")
    private String id;
    public String getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    @SerializedName("costo")
    private String costo;
    public String getCosto() { return costo; }

    /**
     * oferta is null when the entry carries no offer key, so callers check it before use.
     */
    @SerializedName("oferta")
    private String oferta;
    public String getOferta() { return oferta; }

    @SerializedName("clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }

    @SerializedName( "desc_ticket")
    private String descTicket;
}
