/*
 * One row of a transaction report, filled by Gson from each element of the report's registros
 * array. Every numeric field is boxed, so a key missing from the JSON leaves null rather than
 * zero. The getters cover the inflows, outflows, timestamp, cashier name, product name,
 * authorization and transaction numbers, and the first reference.
 */
package mx.com.calvanex.mtcapp.data.model.reporte;

import com.google.gson.annotations.SerializedName;

public class Registro {

    @SerializedName("comision_tae")
    private Double comisionTae;
    @SerializedName("costo")
    private Double costo;
    @SerializedName("entradas")
    private Double entradas;
    @SerializedName("fecha_hora")
    private String fechaHora;
    @SerializedName("idCajero")
    private Long idCajero;
    @SerializedName("idProveedor")
    private Long idProveedor;
    @SerializedName("importe_comision_est")
    private Double importeComisionEst;
    @SerializedName("nombre_cajero")
    private String nombreCajero;
    @SerializedName("nombre_comercial")
    private String nombreComercial;
    @SerializedName("nombre_prod_serv")
    private String nombreProdServ;
    @SerializedName("nombre_tienda")
    private String nombreTienda;
    @SerializedName("numeroAutorizacion")
    private String numeroAutorizacion;
    @SerializedName("numeroTransaccion")
    private Long numeroTransaccion;
    @SerializedName("referencia1")
    private String referencia1;
    @SerializedName("salidas")
    private Double salidas;

    /**
     * Gson calls this no-arg constructor to create each row before setting fields.
     */
    public Registro() {
    }

    /**
     * getEntradas and getSalidas can return null. Unboxing them directly into a double throws
     * NullPointerException.
     */
    public Double getEntradas() {
        return entradas;
    }

    public String getFechaHora() {
        return fechaHora;
    }

    public String getNombreCajero() {
        return nombreCajero;
    }

    public String getNombreProdServ() {
        return nombreProdServ;
    }

    public String getNumeroAutorizacion() {
        return numeroAutorizacion;
    }

    public Long getNumeroTransaccion() {
        return numeroTransaccion;
    }

    public String getReferencia1() {
        return referencia1;
    }

    public Double getSalidas() {
        return salidas;
    }

}
