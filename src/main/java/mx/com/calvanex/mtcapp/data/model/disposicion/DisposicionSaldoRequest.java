/*
 * Mutable bean describing a balance disbursement: chain, cashier, beneficiary account, institution
 * and account type, payment concept, tracking key, amount and coordinates. Callers fill it through
 * setters. All thirteen fields carry @Expose, so a Gson instance set to skip unannotated fields
 * still writes each one.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

public class DisposicionSaldoRequest {

    /**
     * The int ids cadena, idCajero, institucion, tipoCuentaBeneficiario and idClabe default to 0
     * when unset and are sent as 0.
     */
    @Expose private int cadena;
    @Expose private String claveRastreo;
    @Expose private String conceptoPago;
    @Expose private String cuentaBeneficiario;
    @Expose private int idCajero;
    @Expose private int institucion;
    /**
     * latitud and longitud are primitive doubles, so a missing location is sent as 0.0, 0.0 rather
     * than left out.
     */
    @Expose private double latitud;
    @Expose private double longitud;
    /**
     * monto is a String, so the amount keeps the caller's formatting; for example, "150.50" stays
     * "150.50" and no numeric check happens here.
     */
    @Expose private String monto;
    @Expose private String nombreBeneficiario;
    @Expose private int tipoCuentaBeneficiario;
    /**
     * idClabe and nombreCajero have setters but no getters, so they are reachable only through
     * serialization.
     */
    @Expose private int idClabe;
    @Expose private String nombreCajero;

    public int getCadena() {
        return cadena;
    }

    public String getClaveRastreo() {
        return claveRastreo;
    }

    public String getConceptoPago() {
        return conceptoPago;
    }

    public String getCuentaBeneficiario() {
        return cuentaBeneficiario;
    }

    public int getIdCajero() {
        return idCajero;
    }

    public int getInstitucion() {
        return institucion;
    }

    public double getLatitud() {
        return latitud;
    }

    public double getLongitud() {
        return longitud;
    }

    public String getMonto() {
        return monto;
    }

    public String getNombreBeneficiario() {
        return nombreBeneficiario;
    }

    public int getTipoCuentaBeneficiario() {
        return tipoCuentaBeneficiario;
    }

    public void setCadena(int cadena) {
        this.cadena = cadena;
    }

    public void setClaveRastreo(String claveRastreo) {
        this.claveRastreo = claveRastreo;
    }

    public void setConceptoPago(String conceptoPago) {
        this.conceptoPago = conceptoPago;
    }

    public void setCuentaBeneficiario(String cuentaBeneficiario) {
        this.cuentaBeneficiario = cuentaBeneficiario;
    }

    public void setIdCajero(int idCajero) {
        this.idCajero = idCajero;
    }

    public void setInstitucion(int institucion) {
        this.institucion = institucion;
    }

    public void setLatitud(double latitud) {
        this.latitud = latitud;
    }

    public void setLongitud(double longitud) {
        this.longitud = longitud;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public void setNombreBeneficiario(String nombreBeneficiario) {
        this.nombreBeneficiario = nombreBeneficiario;
    }

    public void setTipoCuentaBeneficiario(int tipoCuentaBeneficiario) {
        this.tipoCuentaBeneficiario = tipoCuentaBeneficiario;
    }

    public void setIdClabe(int idClabe) {
        this.idClabe = idClabe;
    }

    public void setNombreCajero(String nombreCajero) {
        this.nombreCajero = nombreCajero;
    }
}
