/*
 * A Gson-mapped reply holding only a numeric result code and its message, both marked @Expose.
 */
package mx.com.calvanex.mtcapp.data.model.generic;

import com.google.gson.annotations.Expose;

public class GenericOk {
    @Expose
    private int CodigoRespuesta;
    @Expose
    private String MensajeRespuesta;

    public int getCodigoRespuesta() {
        return CodigoRespuesta;
    }

    public String getMensajeRespuesta() {
        return MensajeRespuesta;
    }
}
