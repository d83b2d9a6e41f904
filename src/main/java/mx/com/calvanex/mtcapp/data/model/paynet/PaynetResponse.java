/*
 * Gson target for a payment-reference reply. It holds a numeric response code and message, the
 * transaction and customer ids, the reference, a URL read from the JSON key barcode_url, the
 * creation and expiry dates, and the amount.
 */
package mx.com.calvanex.mtcapp.data.model.paynet;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaynetResponse {

    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private String idTransaccion;
    @Expose
    private String customerId;
    @Expose
    private String referencia;
    @SerializedName("barcode_url")
    private String barcodeUrl;
    @Expose
    private String fechaCreacion;
    @Expose
    private String fechaVigencia;
    @Expose
    private Double monto;
}
