/*
 * Wraps one Respuesta; getRespuesta returns null when the JSON lacks that key.
 */
package mx.com.calvanex.mtcapp.data.model.consultasaldo;

import com.google.gson.annotations.Expose;

public class ConsultaSaldoResponse {
    @Expose
  private Respuesta respuesta;

    public Respuesta getRespuesta() {
        return respuesta;
    }
}
