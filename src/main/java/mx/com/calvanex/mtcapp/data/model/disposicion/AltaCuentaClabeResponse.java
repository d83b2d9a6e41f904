/*
 * Reply whose only readable value is Cuenta, which is also its only @Expose field.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

public class AltaCuentaClabeResponse {

    private String CodigoRespuesta;

    private String MensajeRespuesta;

    @Expose
    private String Cuenta;

    public String getCuenta() {
        return Cuenta;
    }
}
