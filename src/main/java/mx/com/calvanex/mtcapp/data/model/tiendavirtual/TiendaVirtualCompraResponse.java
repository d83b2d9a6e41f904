/*
 * Purchase result with a numeric code, message, order and delivery details. Only the code, message
 * and order have getters, and an unset code reads as 0.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class TiendaVirtualCompraResponse {
    private int codigoRespuesta;
    private String envio;
    private String fecha;
    private String hora;
    private String mensajeRespuesta;
    private String orden;
    private String telefonoMovil;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public String getOrden() {
        return orden;
    }
}
