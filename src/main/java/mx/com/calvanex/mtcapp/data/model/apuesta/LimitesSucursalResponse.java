/*
 * Carries a branch's limits, name, alias, time zone, tax rate, promotions and bet sale limit, with
 * a result code and message. Code reads the limits, tax and sale limit through getters and can set
 * the result code and message itself.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class LimitesSucursalResponse {
    @Expose
    private Long code;
    @Expose
    private int codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private Limites limites;
    @Expose
    private String nombreSucursal;
    @Expose
    private List<Promocion> promociones;
    @Expose
    private String aliasSucursal;
    @Expose
    private String timeZone;
    /**
     * Boxed, so null when absent, and unboxing it in arithmetic then throws NullPointerException.
     */
    @Expose
    private Double impuesto;
    /**
     * Primitive int, so a missing key reads as 0, the same as an explicit zero.
     */
    @Expose
    private int limiteVentaApuesta;

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public Double getImpuesto() {
        return impuesto;
    }

    public int getLimiteVentaApuesta() {
        return limiteVentaApuesta;
    }

    public Limites getLimites()  {
        return limites;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }

    public void setCodigoRespuesta(int codigoRespuesta) { this.codigoRespuesta = codigoRespuesta; }

    public void setMensajeRespuesta(String mensajeRespuesta) { this.mensajeRespuesta = mensajeRespuesta; }
}
