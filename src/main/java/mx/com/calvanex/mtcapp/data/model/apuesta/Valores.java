package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

/**
 * Amounts are float, so decimals such as 0.10 are not held exactly; round before showing or
 * comparing them. Only six of the ten amounts have getters.
 */
public class Valores {
    @Expose
    private float aCobrar;
    @Expose
    private float aDevolver;
    @Expose
    private float aGanar;
    @Expose
    private float cobrado;
    @Expose
    private float costo;
    @Expose
    private float dividendoBruto;
    @Expose
    private float dividendoNeto;
    @Expose
    private float ganancia;
    @Expose
    private float montoApostado;
    @Expose
    private float retencion;

    public float getACobrar() {
        return aCobrar;
    }

    public float getAGanar() {
        return aGanar;
    }

    public float getCosto() {
        return costo;
    }

    public float getDividendoNeto() {
        return dividendoNeto;
    }

    public float getMontoApostado() {
        return montoApostado;
    }

    public float getRetencion() {
        return retencion;
    }
}
