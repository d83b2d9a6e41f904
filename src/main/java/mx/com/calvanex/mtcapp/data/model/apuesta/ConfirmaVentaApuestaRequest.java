/*
 * Pairs a ticket number and code with a Cuenta. With no setters or constructor, its fields are set
 * only by reflection.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class ConfirmaVentaApuestaRequest {

    @Expose
    private String boletoNumero;
    @Expose
    private int code;
    @Expose
    private Cuenta cuenta;
}
