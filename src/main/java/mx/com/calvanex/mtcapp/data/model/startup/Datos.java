/*
 * Flat record of a store and its chain: address parts for both, tax and contact data, identifiers,
 * credit settings and flags, read from snake_case or camelCase JSON keys into camelCase fields.
 * Most fields are read-only; only the store address parts and actualizado have setters, so those
 * can be rewritten after parsing. Several fields are mapped but have no getter here: the chain
 * city, colony, postal code, state and exterior and interior numbers, plus comprobanteFiscal,
 * contrato, idFamilia, razonSocial and serieFolio.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Datos {

    @SerializedName("actualizado")
    private String actualizado;
    @SerializedName("calle_cadena")
    private String calleCadena;
    @SerializedName("calle_tienda")
    private String calleTienda;
    @SerializedName("ciudad_cadena")
    private String ciudadCadena;
    @SerializedName("ciudad_tienda")
    private String ciudadTienda;
    @SerializedName("colonia_cadena")
    private String coloniaCadena;
    @SerializedName("colonia_tienda")
    private String coloniaTienda;
    @SerializedName("comisionista")
    private String comisionista;
    @SerializedName("comprobanteFiscal")
    private String comprobanteFiscal;
    @SerializedName("contrato")
    private String contrato;
    @SerializedName("cp_cadena")
    private String cpCadena;
    @SerializedName("cp_tienda")
    private String cpTienda;
    /**
     * The int fields depositoTarjeta, grupo and tieneCredito default to 0 when their key is
     * absent, so a missing value reads the same as an explicit 0.
     */
    @SerializedName("depositoTarjeta")
    private int depositoTarjeta;
    @SerializedName("email")
    private String email;
    @SerializedName("encargado")
    private String encargado;
    @SerializedName("estado_cadena")
    private String estadoCadena;
    @SerializedName("estado_tienda")
    private String estadoTienda;
    @SerializedName("grupo")
    private int grupo;
    /**
     * Identifiers such as id_cadena, id_terminal and id_tienda are Strings, so leading zeros or
     * non-digits in the source survive unchanged.
     */
    @SerializedName("id_cadena")
    private String idCadena;
    @SerializedName("id_familia")
    private String idFamilia;
    @SerializedName("id_terminal")
    private String idTerminal;
    @SerializedName("id_tienda")
    private String idTienda;
    /**
     * limiteCredito stays a String. Callers parse it themselves, and it is null rather than 0 when
     * missing.
     */
    @SerializedName("limiteCredito")
    private String limiteCredito;
    @SerializedName("no_ext_cadena")
    private String noExtCadena;
    @SerializedName("no_ext_tienda")
    private String noExtTienda;
    @SerializedName("no_int_cadena")
    private String noIntCadena;
    @SerializedName("no_int_tienda")
    private String noIntTienda;
    @SerializedName("nombre_comercial")
    private String nombreComercial;
    @SerializedName("nombre_tienda")
    private String nombreTienda;
    @SerializedName("razon_social")
    private String razonSocial;
    @SerializedName("rfc")
    private String rfc;
    @SerializedName("serieFolio")
    private String serieFolio;
    @SerializedName("telefono")
    private String telefono;
    @SerializedName("tieneCredito")
    private int tieneCredito;
    /**
     * verSaldoPOS is likewise kept as a String, not a boolean or an int.
     */
    @SerializedName("verSaldoPOS")
    private String verSaldoPOS;

    /**
     * The store address setters cover city, colony, postal code and exterior and interior numbers,
     * with street set further down. estadoTienda has no setter, so the state cannot be changed
     * this way.
     */
    public void setCiudadTienda(String ciudadTienda) {
        this.ciudadTienda = ciudadTienda;
    }

    public void setColoniaTienda(String coloniaTienda) {
        this.coloniaTienda = coloniaTienda;
    }

    public void setCpTienda(String cpTienda) {
        this.cpTienda = cpTienda;
    }

    public void setNoExtTienda(String noExtTienda) {
        this.noExtTienda = noExtTienda;
    }

    public void setNoIntTienda(String noIntTienda) {
        this.noIntTienda = noIntTienda;
    }

    public String getActualizado() {
        return this.actualizado;
    }

    public String getCalleCadena() {
        return calleCadena;
    }

    public String getCalleTienda() {
        return calleTienda;
    }

    public String getCiudadTienda() {
        return ciudadTienda;
    }

    public String getColoniaTienda() {
        return coloniaTienda;
    }

    public String getComisionista() {
        return this.comisionista;
    }

    public String getCpTienda() {
        return cpTienda;
    }

    public int getDepositoTarjeta() {
        return depositoTarjeta;
    }

    public String getEmail() {
        return this.email;
    }

    public String getEncargado() {
        return encargado;
    }

    public String getEstadoTienda() {
        return estadoTienda;
    }

    public int getGrupo() {
        return grupo;
    }

    public String getIdCadena() {
        return idCadena;
    }

    public String getIdTerminal() {
        return idTerminal;
    }

    public String getIdTienda() {
        return idTienda;
    }

    public String getLimiteCredito() {
        return this.limiteCredito;
    }

    public String getNoExtTienda() {
        return noExtTienda;
    }

    public String getNoIntTienda() {
        return noIntTienda;
    }

    public String getNombreComercial() {
        return nombreComercial;
    }

    public String getNombreTienda() {
        return nombreTienda;
    }

    public String getRfc() {
        return rfc;
    }

    public String getTelefono() {
        return telefono;
    }

    public int getTieneCredito() {
        return this.tieneCredito;
    }

    public String getVerSaldoPOS() {
        return verSaldoPOS;
    }

    /**
     * actualizado is read and written as a raw String with no format enforced here.
     */
    public void setActualizado(String actualizado) {
        this.actualizado = actualizado;
    }

    public void setCalleTienda(String calleTienda) {
        this.calleTienda = calleTienda;
    }
}
