/*
 * Describes one address option from DatosDireccionResponse: names for the settlement, region,
 * municipality and zone, numeric ids for place and country, and a postal code. It also carries a
 * local selection flag.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Direccion {
    @Expose
    private int id;
    @Expose
    private String region;
    @Expose
    private String asentamiento;
    @Expose
    private String tipo;
    @Expose
    private String municipio;
    @Expose
    private String zona;
    @Expose
    private int idEstado;
    @Expose
    private int idMunicipio;
    @Expose
    private int idCiudad;
    @Expose
    private int idPais;
    /**
     * Stored as int, so leading zeros are lost: a postal code written 01000 is held as 1000.
     */
    @Expose
    private int codigoPostal;

    private boolean selected;

    public String getAsentamiento() {return asentamiento;}
    public int getIdCiudad() { return idCiudad;}
    public int getIdEstado() {
        return idEstado;
    }
    public int getIdMunicipio(){return idMunicipio;}
    public int getIdPais(){return idPais;}
    public String getMunicipio() {
        return municipio;
    }
    public String getRegion() {return region;}
    public boolean isSelected() { return selected;}
    public void setSelected(boolean selected) { this.selected = selected; }
}
