/*
 * One prepaid product within a provider, mapped by Gson field by field; prices, masks and lengths
 * all stay as Strings.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Prepago {

    @SerializedName("id")
    private String id;
    public String getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    /**
     * costo and comision are separate text values; callers parse both before combining them, and
     * either is null when absent.
     */
    @SerializedName("costo")
    private String costo;
    public String getCosto() { return costo; }

    @SerializedName( "comision")
    private String comision;
    public String getComision() { return comision; }

    @SerializedName( "imagen")
    private String imagen;
    public String getImagen() { return imagen; }

    @SerializedName( "idCatalogoTipoReferencia")
    private String idCatalogoTipoReferencia;

    @SerializedName("clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }

    @SerializedName( "desc_ticket")
    private String descTicket;

    @SerializedName( "validarDoble")
    private String validarDoble;

    /**
     * longitud below arrives as text such as "10"; Integer.parseInt turns it into 10 but throws on
     * null or non-digit text, and mascara is likewise null when absent.
     */
    @SerializedName( "mascara")
    private String mascara;
    public String getMascara() { return mascara; }

    @SerializedName( "longitud")
    private String longitud;
    public String getLongitud() { return longitud; }
}
