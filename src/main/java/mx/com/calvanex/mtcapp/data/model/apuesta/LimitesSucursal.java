/*
 * Mirrors LimitesSucursalResponse but with Long result codes, untyped promociones, no
 * limiteVentaApuesta and no accessors. For the Object field Gson builds its own generic maps,
 * lists, strings or Doubles.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class LimitesSucursal {
    @Expose
    private Long code;
    @Expose
    private Long codigoRespuesta;
    @Expose
    private String mensajeRespuesta;
    @Expose
    private Limites limites;
    @Expose
    private String nombreSucursal;
    @Expose
    private String aliasSucursal;
    @Expose
    private String timeZone;
    @Expose
    private Object promociones;
    @Expose
    private Double impuesto;
}
