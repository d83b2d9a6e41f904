/*
 * Payment-query request: callers set the short code, the reference number and the end-user flag
 * through setters before it is sent.
 */
package mx.com.calvanex.mtcapp.data.model.dapp;

import com.google.gson.annotations.SerializedName;

public class ConsultaPagoRequest {

    @SerializedName("short_code")
    private String short_code;
    @SerializedName("reference_number")
    private String reference_number;
    /**
     * usuario_final is public and has no annotation; as a primitive boolean it is sent as false
     * unless set.
     */
    public boolean usuario_final;


    public void setReference_number(String reference_number) {
        this.reference_number = reference_number;
    }

    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }


    public void setUsuario_final(boolean usuario_final) {
        this.usuario_final = usuario_final;
    }
}
