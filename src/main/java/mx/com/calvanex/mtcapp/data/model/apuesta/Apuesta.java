/*
 * Carries one bet as Gson reads it from JSON: product, selection, odds, event, status and ticket
 * number, plus integer flags for pay, cancel and print. Only some fields have getters, and the
 * status text is the one value code can change.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Apuesta {
    @Expose
    private String producto;
    @Expose
    private String apuesta;
    @Expose
    private String startTime;
    @Expose
    private String estatus;
    @Expose
    private float cuota;
    @Expose
    private String evento;
    @Expose
    private String linea;
    @Expose
    private String seleccion;
    @Expose
    private String deporte;
    @Expose
    private int pagar;
    @Expose
    private int cancelar;
    @Expose
    private int imprimir;
    @Expose
    private String boletoNumero;
    @Expose
    private int idEvento;
    @Expose
    private int idEstatus;

    public String getBoletoNumero() {
        return boletoNumero;
    }

    public String getEstatus() {
        return estatus;
    }

    public String getEvento() {
        return evento;
    }

    public int getIdEstatus() {
        return idEstatus;
    }

    public String getLinea() {
        return linea;
    }

    public String getProducto() {
        return producto;
    }

    public String getSeleccion() {
        return seleccion;
    }

    public String getStartTime() {
        return startTime;
    }

    /**
     * Changes only the status text. idEstatus keeps its deserialized value, so code that checks
     * getIdEstatus will not see the change.
     */
    public void setEstatus(String estatus) {
        this.estatus = estatus;
    }
}
