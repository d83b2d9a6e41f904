/*
 * Four private string identifiers with no accessors, constructor or annotations.
 */
package mx.com.calvanex.mtcapp.data.model.bp;

public class VentaDatos {

    private String idCadena;
    private String idEstablecimiento;
    private String idTerminal;
    private String idCajero;

}
