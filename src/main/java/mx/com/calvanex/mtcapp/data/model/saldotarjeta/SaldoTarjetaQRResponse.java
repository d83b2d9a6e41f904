/*
 * Reply to a QR top-up request. Unlike SaldoConTarjetaResponse, its keys are lowerCamel
 * ("mensajeRespuesta", "codigoRespuesta"). The QR details sit in a nested Data object.
 */
package mx.com.calvanex.mtcapp.data.model.saldotarjeta;

import com.google.gson.annotations.Expose;

public class SaldoTarjetaQRResponse {

    /**
     * null when the reply has no "data" key, so check getData() before reading its fields.
     */
    @Expose
    private Data data;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private int codigoRespuesta;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public Data getData() {
        return data;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
