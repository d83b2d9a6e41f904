/*
 * Credit reply whose capitalized fields match capitalized JSON keys by name, since the class has
 * no annotations.
 */
package mx.com.calvanex.mtcapp.data.model.credito;

public class CreditoMTCResponse {

    private int CodigoRespuesta;
    private String MensajeRespuesta;
    private float SaldoAntes;
    private float SaldoDespues;
    private float CreditoConsumido;

    /**
     * Only CodigoRespuesta has a getter; the three float amounts read 0 when absent and cannot be
     * read here.
     */
    public int getCodigoRespuesta() {
        return CodigoRespuesta;
    }

    public void setCodigoRespuesta(int codigoRespuesta) {
        CodigoRespuesta = codigoRespuesta;
    }

    public void setMensajeRespuesta(String mensajeRespuesta) {
        MensajeRespuesta = mensajeRespuesta;
    }
}
