/*
 * Top-level reply to a RestRequest. It holds the date and time, the credit and balance, and a list
 * of Detail entries parsed from the "Detail" key.
 */
package mx.com.calvanex.mtcapp.data.model.restresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RestResponse {

    @SerializedName("Fecha")
    private String fecha;
    @SerializedName("Hora")
    private String hora;
    @SerializedName("Credito")
    private Double credito;
    @SerializedName("Saldo")
    private Double saldo;
    @SerializedName("Detail")
    private List<Detail> detail;

    public RestResponse() {
    }

    public List<Detail> getDetail() {
        return detail;
    }

    /**
     * Accepts a raw List. Elements are expected to be Detail, or getDetail callers fail when they
     * read them.
     */
    public void setDetail(List detail) {
        this.detail = detail;
    }
}
