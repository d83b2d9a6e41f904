/*
 * Pairs an account with a ticket number. Both are set only through the constructor and have no
 * getters or @Expose.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;

public class RevisaEstatusRequest {
    private Apuesteria cuenta;
    private String boletoNumero;

    public RevisaEstatusRequest(Apuesteria cuenta, String boletoNumero) {
        this.cuenta = cuenta;
        this.boletoNumero = boletoNumero;
    }

}
