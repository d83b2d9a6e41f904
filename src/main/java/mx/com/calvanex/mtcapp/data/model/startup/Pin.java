/*
 * One PIN product entry parsed by Gson from a provider's pines list, with every value kept as a
 * String even where it reads like a number.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Pin {

    @SerializedName("id")
    private String id;
    public String getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    /**
     * Kept as text; a JSON number here arrives as its string form, so callers parse it before
     * doing arithmetic.
     */
    @SerializedName( "costo")
    private String costo;
    public String getCosto() { return costo; }

    @SerializedName( "imagen")
    private String imagen;
    public String getImagen() { return imagen; }

    @SerializedName( "idCatalogoTipoReferencia")
    private String idCatalogoTipoReferencia;

    @SerializedName( "clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }


    /**
     * max_importe is also text and is null when the key is absent.
     */
    @SerializedName("max_importe")
    private String maxImporte;
    public String getMaxImporte() { return maxImporte; }

    @SerializedName( "desc_ticket")
    private String descTicket;

    @SerializedName( "validarDoble")
    private String validarDoble;

    @SerializedName( "mascara")
    private String mascara;

    @SerializedName( "longitud")
    private String longitud;

}
