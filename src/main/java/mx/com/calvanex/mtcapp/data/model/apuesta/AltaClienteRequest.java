/*
 * Groups a betting-shop account, a list of form fields with their values and extra client data
 * into one object meant to be serialized as a request.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;

public class AltaClienteRequest {
    private Apuesteria cuenta;
    private List<ListadoCampo> listadoCampos;
    private AuxDatosCliente datosCliente;

    /**
     * The list parameter is raw, so nothing checks at compile time that its elements are
     * ListadoCampo. All three arguments are stored as given.
     */
    public AltaClienteRequest(Apuesteria cuenta, List listadoCampos, AuxDatosCliente datosCliente) {
        this.cuenta = cuenta;
        this.listadoCampos = listadoCampos;
        this.datosCliente = datosCliente;
    }
}
