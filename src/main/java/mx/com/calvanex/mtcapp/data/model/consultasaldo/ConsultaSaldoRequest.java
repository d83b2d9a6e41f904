/*
 * Three @Expose strings with no constructor or setters, so this class leaves them null.
 */
package mx.com.calvanex.mtcapp.data.model.consultasaldo;

import com.google.gson.annotations.Expose;

public class ConsultaSaldoRequest {
    @Expose
   private String appID;
    @Expose
   private String claveProducto;
    @Expose
   private String referencia;
}
