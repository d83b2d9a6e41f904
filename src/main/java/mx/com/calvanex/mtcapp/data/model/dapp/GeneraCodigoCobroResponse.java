/*
 * Charge-code reply whose data field is the Data type from the saldotarjeta package, not a type
 * from this package.
 */
package mx.com.calvanex.mtcapp.data.model.dapp;

import com.google.gson.annotations.Expose;

import mx.com.calvanex.mtcapp.data.model.saldotarjeta.Data;

public class GeneraCodigoCobroResponse {

    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    /**
     * data has no setter and is null unless Gson parses it from the reply.
     */
    @Expose
    private Data data;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public Data getData() {
        return data;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        this.codigoRespuesta = codigoRespuesta;
    }

    /**
     * mensajeRespuesta can be written here but has no getter to read it back.
     */
    public void setMensajeRespuesta(String mensajeRespuesta) {
        this.mensajeRespuesta = mensajeRespuesta;
    }
}
