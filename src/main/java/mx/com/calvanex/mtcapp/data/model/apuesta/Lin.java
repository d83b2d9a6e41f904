/*
 * Holds one selection line of an event: status, line id, selection name and id, sequence, extra
 * data, European and American odds, and home and away team ids. Odds stay strings, so callers
 * parse them before any arithmetic.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Lin {
    @Expose
    private Long statusSeleccion;
    @Expose
    private String idLineApt;
    @Expose
    private String seleccionNombre;
    @Expose
    private String idSeleccion;
    @Expose
    private String secuenciaSeleccion;
    @Expose
    private String datosExtra;
    @Expose
    private String european;
    @Expose
    private String cuotaAmericana;
    @Expose
    private String idEquipoLocal;
    @Expose
    private String idEquipoVisitante;
    private float auxMonto;


    public float getAuxMonto() { return auxMonto;}
    public String getCuotaAmericana() { return cuotaAmericana;}
    public String getEuropean() { return european;}
    public String getIdLineApt() { return idLineApt;}
    public String getIdSeleccion() { return idSeleccion;}
    public String getSecuenciaSeleccion() {return secuenciaSeleccion;}
    public String getSeleccionNombre() { return seleccionNombre;}
    public void setAuxMonto(float auxMonto) { this.auxMonto = auxMonto; }
}
