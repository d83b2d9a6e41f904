/*
 * Purchase request built through setters. It holds the contact, CURP, phone area code and number,
 * price paid, product number and a nested DireccionEnvio. Fields whose setters are never called
 * keep their defaults: null for objects, 0 for numbers.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class TiendaVirtualCompraRequest {
    private String contacto;
    private String curp;
    private float descuento;
    private DireccionEnvio direccionEnvio;
    private int lada;
    private String numTelefonoMovil;
    private float precioPagado;
    /**
     * producto is an int rather than a Producto object.
     */
    private int producto;

    /*******************************************************************************************************/
    /******************************************* SETTERS ***************************************************/
    /*******************************************************************************************************/
    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public void setCurp(String curp) {
        this.curp = curp;
    }

    /**
     * Stores a reference to the given address, not a copy, so later changes to that DireccionEnvio
     * are seen through this request.
     */
    public void setDireccionEnvio(DireccionEnvio direccionEnvio) {
        this.direccionEnvio = direccionEnvio;
    }

    /**
     * lada is an int, so any leading zero in the value passed in is not kept.
     */
    public void setLada(int lada) {
        this.lada = lada;
    }

    public void setNumTelefonoMovil(String numTelefonoMovil) {
        this.numTelefonoMovil = numTelefonoMovil;
    }

    /**
     * precioPagado is a float, so an amount with cents may not be stored exactly in binary.
     */
    public void setPrecioPagado(float precioPagado) {
        this.precioPagado = precioPagado;
    }

    public void setProducto(int producto) {
        this.producto = producto;
    }
}
