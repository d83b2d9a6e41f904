/*
 * Two string ids whose @SerializedName values equal the field names, with no constructor or
 * setters.
 */
package mx.com.calvanex.mtcapp.data.model.credito;

import com.google.gson.annotations.SerializedName;

public class CreditoPreaprobadoRequest {

    @SerializedName("idCadena")
    private String idCadena;
    @SerializedName("idCajero")
    private String idCajero;

}
