/*
 * Payload of a QR card-top-up reply. The snake_case field names match the JSON keys directly
 * without @SerializedName, and the getters expose them in camelCase. The amount stays a String as
 * received.
 */
package mx.com.calvanex.mtcapp.data.model.saldotarjeta;

import com.google.gson.annotations.Expose;

public class Data {

    @Expose
    private String id;
    @Expose
    private String reference_num;
    @Expose
    private String expiration_date;
    @Expose
    private String qr_image;
    @Expose
    private String amount;

    public String getAmount() {
        return amount;
    }

    public String getExpirationDate() {
        return expiration_date;
    }

    public String getId() {
        return id;
    }

    public String getQrImage() {
        return qr_image;
    }

    public String getReferenceNum() {
        return reference_num;
    }
}
