/*
 * Cash-payment provider entry mapped by Gson; apart from the int id, every value is kept as a
 * String, including costo, max_importe, digito, mascara and longitud.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class ProveedorPagosEfectivo {

    @SerializedName("clave_producto")
    private String claveProducto;
    public String getClaveProducto() { return claveProducto; }

    @SerializedName( "carrier")
    private String carrier;

    @SerializedName("costo")
    private String costo;
    public String getCosto() { return costo; }

    /**
     * A missing id reads as 0, since the field is primitive.
     */
    @SerializedName("id")
    private int id;
    public int getId() { return id; }

    @SerializedName( "label")
    private String label;
    public String getLabel() { return label; }

    @SerializedName( "idCatalogoTipoReferencia")
    private String idCatalogoTipoReferencia;


    @SerializedName( "digito")
    private String digito;


    /**
     * Text, not a number: a limit such as "5000" must be parsed before comparing it with an
     * amount, and parsing fails on null.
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

    @SerializedName("mensaje1")
    private String mensaje1;

    @SerializedName("mensaje2")
    private String mensaje2;

    @SerializedName( "imagen")
    private String imagen;
    public String getImagen() { return imagen; }

}
