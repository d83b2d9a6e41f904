/*
 * Builds a bet-sale request for Gson. Callers use the implicit no-argument constructor and then
 * call setters, each of which only stores its value. Cuenta and Derechas are written as nested
 * JSON objects and the other fields as scalars.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class VentaApuestaRequest {

    @Expose
    private String celular;
    @Expose
    private String comisionista;
    /**
     * costoBetSlip and importeCobroTotal are Strings, not numbers, so callers must format amounts
     * before setting them, and Gson sends them as JSON strings.
     */
    @Expose
    private String costoBetSlip;
    /**
     * cuenta and derechas stay null until they are set. Gson omits null fields by default, so an
     * unset one is left out of the JSON.
     */
    @Expose
    private Cuenta cuenta;
    @Expose
    private Derechas derechas;
    /**
     * Unset int fields are not omitted: Gson writes them with their default value 0.
     */
    @Expose
    private int dispositivo;
    @Expose
    private String fecha_pos;
    @Expose
    private String hora_pos;
    @Expose
    private String importeCobroTotal;
    @Expose
    private int numTransaccion;
    @Expose
    private String time;
    @Expose
    private int tipoBoleto;
    @Expose
    private int tiquete;


    public void setCelular(String celular) {
        this.celular = celular;
    }

    public void setComisionista(String comisionista) {
        this.comisionista = comisionista;
    }

    public void setCostoBetSlip(String costoBetSlip) {
        this.costoBetSlip = costoBetSlip;
    }

    public void setCuenta(Cuenta cuenta) {
        this.cuenta = cuenta;
    }

    public void setDerechas(Derechas derechas) {
        this.derechas = derechas;
    }

    public void setDispositivo(int dispositivo) {
        this.dispositivo = dispositivo;
    }

    public void setFecha_pos(String fecha_pos) {
        this.fecha_pos = fecha_pos;
    }

    public void setHora_pos(String hora_pos) {
        this.hora_pos = hora_pos;
    }

    public void setImporteCobroTotal(String importeCobroTotal) {
        this.importeCobroTotal = importeCobroTotal;
    }

    public void setNumTransaccion(int numTransaccion) {
        this.numTransaccion = numTransaccion;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTipoBoleto(int tipoBoleto) {
        this.tipoBoleto = tipoBoleto;
    }

    public void setTiquete(int tiquete) {
        this.tiquete = tiquete;
    }
}
