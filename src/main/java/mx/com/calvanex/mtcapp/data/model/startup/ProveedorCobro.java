/*
 * Charge provider record read by Gson straight from its field names, so clave_producto and
 * max_importe map to keys of the same spelling. costo and max_importe are floats and id is an int,
 * so absent keys read as 0 instead of null.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

public class ProveedorCobro {
    private String clave_producto;
    public String getClaveProducto() { return clave_producto; }

    private float costo;
    public float getCosto() { return costo; }

    private int id;
    public int getId() { return id; }

    private String label;
    public String getLabel() { return label; }

    private int idCatalogoTipoReferencia;
    private int carrier;

    private String digito;


    private float max_importe;
    public float getMaxImporte() { return max_importe; }

    private String desc_ticket;

    private int validarDoble;

    private String mascara;

    private int longitud;

    private String mensaje1;

    private String mensaje2;

    private String imagen;
    public String getImagen() { return imagen; }

}
