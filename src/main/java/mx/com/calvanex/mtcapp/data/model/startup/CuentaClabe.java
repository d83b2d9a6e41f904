/*
 * Mutable holder for one cuentaSTP string, the object that Extra exposes through getCuentaClabe.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

public class CuentaClabe {
    private String cuentaSTP;

    public String getCuentaSTP() {
        return cuentaSTP;
    }

    public void setCuentaSTP(String cuentaSTP) {
        this.cuentaSTP = cuentaSTP;
    }
}
