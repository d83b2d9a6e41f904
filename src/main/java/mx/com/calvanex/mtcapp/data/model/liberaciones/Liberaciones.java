/*
 * A Gson-mapped record whose values arrive as strings, amount included, so no parsing happens
 * here. The exception is comisionRecarga, a Double that stays null when absent. Getters expose the
 * bank account, date, release time, amount, notes and second reference.
 */
package mx.com.calvanex.mtcapp.data.model.liberaciones;

import com.google.gson.annotations.Expose;

public class Liberaciones {
    @Expose
    private String bancoCuenta;
    @Expose
    private String fecha;
    @Expose
    private String horaLiberacion;
    @Expose
    private String horaSolicitud;
    @Expose
    private String monto;
    @Expose
    private String observaciones;
    @Expose
    private String referencia2;
    @Expose
    private Double comisionRecarga;


    public String getBancoCuenta() {
        return bancoCuenta;
    }

    public String getFecha() {
        return fecha;
    }

    public String getHoraLiberacion() {
        return horaLiberacion;
    }

    public String getMonto() {
        return monto;
    }

    public String getObservaciones() {
        return observaciones;
    }

    public String getReferencia2() {
        return referencia2;
    }
}
