package mx.com.calvanex.mtcapp.data.model.disposicion;

/**
 * Beneficiary account type offered when registering an account: a numeric key sent as tipoCuenta
 * (40 for CLABE, 3 for a debit card number) and the text shown in the dropdown.
 */
public class TipoCuentaBeneficiario {

    private int clave;
    private String descripcion;

    public TipoCuentaBeneficiario(int clave, String descripcion) {
        this.clave = clave;
        this.descripcion = descripcion;
    }

    public int getClave() {
        return clave;
    }

    public String getDescripcion() {
        return descripcion;
    }

    @Override
    public String toString() {
        return descripcion;
    }
}
