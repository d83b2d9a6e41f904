/*
 * Remittance product record with id, label, price, product code, ticket text and maximum amount,
 * all Strings; it has no getters, so its values are reached only through reflection such as
 * Gson's.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Remesa {

    @SerializedName("id")
    private String id;

    @SerializedName("label")
    private String label;

    @SerializedName("costo")
    private String costo;

    @SerializedName("clave_producto")
    private String claveProducto;

    @SerializedName( "desc_ticket")
    private String descTicket;

    @SerializedName("max_importe")
    private String maxImporte;

}
