package mx.com.calvanex.mtcapp.data.model.actualizaciondatos;

import com.google.gson.GsonBuilder;

import java.util.List;

/**
 * Store address, map position and offered services sent to update the store's data. The body is
 * this object as JSON, with HTML escaping off so the text goes as typed.
 */
public class DatosEstablecimiento {

    private String calle;
    private String noExt;
    private String noInt;
    private String referencia;
    private String codigoPostal;
    private int idCiudad;
    private String entreCalles;
    private String colonia;
    private double latitud;
    private double longitud;
    private int estatus;
    private int activo;
    private Integer idSorteo;
    /** Ids of the services and products the store offers. */
    private List<Integer> servicios;

    public String getJsonBody() {
        return new GsonBuilder().disableHtmlEscaping().create().toJson(this);
    }

    public String getCalle() {
        return calle;
    }

    public void setCalle(String calle) {
        this.calle = calle;
    }

    public String getNoExt() {
        return noExt;
    }

    public void setNoExt(String noExt) {
        this.noExt = noExt;
    }

    public String getNoInt() {
        return noInt;
    }

    public void setNoInt(String noInt) {
        this.noInt = noInt;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }

    public String getCodigoPostal() {
        return codigoPostal;
    }

    public void setCodigoPostal(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setIdCiudad(int idCiudad) {
        this.idCiudad = idCiudad;
    }

    public void setEntreCalles(String entreCalles) {
        this.entreCalles = entreCalles;
    }

    public String getColonia() {
        return colonia;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public void setEstatus(int estatus) {
        this.estatus = estatus;
    }

    public void setActivo(int activo) {
        this.activo = activo;
    }

    public void setIdSorteo(Integer idSorteo) {
        this.idSorteo = idSorteo;
    }

    public void setServicios(List<Integer> servicios) {
        this.servicios = servicios;
    }
}
