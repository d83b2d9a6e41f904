/*
 * Holds the branch, till and cashier identifiers plus the cashier password as plain strings, set
 * one by one and nested in ConfirmaVentaApuestaRequest. It has no getters, and any field left
 * unset stays null.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Cuenta {
    @Expose
    private String idSucCliente;
    @Expose
    private String idCajaCliente;
    @Expose
    private String idCajeroSuc;
    @Expose
    private String pwdCajeroSuc;

    public void setIdCajaCliente(String idCajaCliente) {
        this.idCajaCliente = idCajaCliente;
    }

    public void setIdCajeroSuc(String idCajeroSuc) {
        this.idCajeroSuc = idCajeroSuc;
    }

    public void setIdSucCliente(String idSucCliente) {
        this.idSucCliente = idSucCliente;
    }

    public void setPwdCajeroSuc(String pwdCajeroSuc) {
        this.pwdCajeroSuc = pwdCajeroSuc;
    }
}
