/*
 * Shipping address filled field by field through setters and attached to a purchase request
 * through TiendaVirtualCompraRequest.setDireccionEnvio. It has no getters, and any field whose
 * setter is never called stays null.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class DireccionEnvio {

    private String calle;
    /**
     * The street numbers are strings, so values containing letters or dashes are kept exactly as
     * entered.
     */
    private String noExterior;
    private String noInterior;
    /**
     * The postal code is a String, so a leading zero is not lost as it would be with a numeric
     * type.
     */
    private String cp;
    private String colonia;
    private String ciudad;
    private String estado;
    private String referencia;

    /*******************************************************************************************************/
    /******************************************* SETTERS ***************************************************/
    /*******************************************************************************************************/
    public void setCalle(String calle) {
        this.calle = calle;
    }

    public void setCiudad(String ciudad) {
        this.ciudad = ciudad;
    }

    public void setColonia(String colonia) {
        this.colonia = colonia;
    }

    public void setCp(String cp) {
        this.cp = cp;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public void setNoExterior(String noExterior) {
        this.noExterior = noExterior;
    }

    public void setNoInterior(String noInterior) {
        this.noInterior = noInterior;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
    }
}
