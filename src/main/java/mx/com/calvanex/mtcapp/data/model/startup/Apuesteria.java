/*
 * Holds client box, branch and cashier identifiers plus the cashier password as read-only strings,
 * each field marked @Expose for Gson.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

public class Apuesteria {
    @Expose
    private String idCajaCliente;
    @Expose
    private String idSucCliente;
    @Expose
    private String pwdCajeroSuc;
    @Expose
    private String idCajeroSuc;
    /**
     * idCadena has no getter and, being an int, stays 0 when it is not filled.
     */
    @Expose
    private int idCadena;

    public String getIdCajaCliente() {
        return this.idCajaCliente;
    }

    public String getIdCajeroSuc() {
        return this.idCajeroSuc;
    }

    public String getIdSucCliente() {
        return this.idSucCliente;
    }

    public String getPwdCajeroSuc() {
        return this.pwdCajeroSuc;
    }
}
