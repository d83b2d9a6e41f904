/*
 * One payable service within a provider, parsed by Gson; it carries the reference type, amount
 * limit, price, input mask and length, messages and an image. Only id is numeric; every other
 * value is a String.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Servicio {

    /**
     * Primitive int, so an absent id becomes 0.
     */
    @SerializedName("id")
    private int id;
    public int getId() { return id; }


    @SerializedName("digito")
    private String digito;


    @SerializedName( "carrier")
    private String carrier;

    /**
     * Reference catalogue id kept as text, so comparing it with a numeric code needs parsing or
     * string equality.
     */
    @SerializedName( "idCatalogoTipoReferencia")
    private String idCatalogoTipoReferencia;
    public String getIdCatalogoTipoReferencia() { return idCatalogoTipoReferencia; }

    /**
     * max_importe and costo are both Strings and null when absent.
     */
    @SerializedName( "max_importe")
    private String maxImporte;
    public String getMaxImporte() { return maxImporte; }

    @SerializedName( "costo")
    private String costo;
    public String getCosto() { return costo; }

    @SerializedName( "clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    @SerializedName( "desc_ticket")
    private String descTicket;

    @SerializedName( "validarDoble")
    private String validarDoble;

    /**
     * mascara and longitud come as text; a length of "12" must go through Integer.parseInt, which
     * throws on null or non-digit input.
     */
    @SerializedName( "mascara")
    private String mascara;
    public String getMascara() { return mascara; }

    @SerializedName( "longitud")
    private String longitud;
    public String getLongitud() { return longitud; }

    @SerializedName("mensaje1")
    private String mensaje1;

    @SerializedName("mensaje2")
    private String mensaje2;

    @SerializedName( "imagen")
    private String imagen;
    public String getImagen() { return imagen; }
}
