/*
 * Payment slip entry with a bank id, a payment method id, text and a URL, read-only after parsing.
 * The no-argument constructor leaves the ints at 0 and the strings null.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Ficha {

    @SerializedName("idBanco")
    private int idBanco;
    @SerializedName("idFormaPago")
    private int idFormaPago;
    @SerializedName("texto")
    private String texto;
    @SerializedName("url")
    private String url;

    //Constructor
    public Ficha() {
    }

    public int getIdBanco() {
        return this.idBanco;
    }

    public int getIdFormaPago() {
        return this.idFormaPago;
    }

    public String getTexto() {
        return this.texto;
    }

    public String getUrl() {
        return this.url;
    }
}
