/*
 * Holds the body of a bet-payment request that Gson turns into JSON. The constructor fixes the
 * Apuesteria account and the ticket number, and the setters then fill the @Expose fields one at a
 * time.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;

public class PagoApuestaRequest {
    @Expose
    private String comisionista;
    @Expose
    private String fecha_pos;
    @Expose
    private String hora_pos;
    @Expose
    private float importe;
    /**
     * numTransaccion has no setter in this class, so it stays 0 unless something like Gson sets it
     * by reflection.
     */
    @Expose
    private int numTransaccion;
    @Expose
    private String time;

    private Apuesteria cuenta;
    private String boletoNumero;

    public PagoApuestaRequest(Apuesteria cuenta, String boletoNumero) {
        this.cuenta = cuenta;
        this.boletoNumero = boletoNumero;
    }

    public void setComisionista(String comisionista) {
        this.comisionista = comisionista;
    }

    public void setFecha_pos(String fecha_pos) {
        this.fecha_pos = fecha_pos;
    }


    public void setHora_pos(String hora_pos) {
        this.hora_pos = hora_pos;
    }


    public void setImporte(float importe) {
        this.importe = importe;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
