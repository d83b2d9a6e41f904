/*
 * Payment-query reply. Gson fills it and getters read it, while setters for the code and message
 * let code write a result too.
 */
package mx.com.calvanex.mtcapp.data.model.dapp;

import com.google.gson.annotations.Expose;

public class ConsultaPagoResponse {
    @Expose
    private int codigoRespuesta;
    /**
     * data has no setter, so it stays null unless Gson parses a data object into it.
     */
    @Expose
    private DataPago data;
    @Expose
    private String mensajeRespuesta;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public DataPago getData() {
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
