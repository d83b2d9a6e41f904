/*
 * Reply to a card top-up request. It holds a response code and message under capitalized keys, a
 * Checkout object, and two URL strings. The setters let callers overwrite the code and message,
 * and only the code, message and Url have getters.
 */
package mx.com.calvanex.mtcapp.data.model.saldotarjeta;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SaldoConTarjetaResponse {

    @SerializedName("MensajeRespuesta")
    @Expose
    private String mensajeRespuesta;
    /**
     * Primitive int, so a missing key reads as 0, which callers cannot tell apart from a real 0
     * code.
     */
    @SerializedName("CodigoRespuesta")
    @Expose
    private int codigoRespuesta;
    @Expose
    private Checkout checkout;
    @Expose
    private String urlCheckout;
    @Expose
    private String Url;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public String getUrl() {
        return Url;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
