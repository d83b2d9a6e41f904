/*
 * Inner balance-query reply, read through getters after Gson fills it.
 */
package mx.com.calvanex.mtcapp.data.model.consultasaldo;

import com.google.gson.annotations.Expose;

public class Respuesta {
    @Expose
   private int code;
    @Expose
   private String beneficiario;
    /**
     * cantidadApagar is a boxed Double, so its getter returns null when the key is absent, and
     * unboxing that null to double throws NullPointerException.
     */
    @Expose
   private Double cantidadApagar;
    /**
     * referencia has no getter in this class.
     */
    @Expose
   private String referencia;
    @Expose
   private String message;

    public String getBeneficiario() {
        return beneficiario;
    }

    public Double getCantidadApagar() {
        return cantidadApagar;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
