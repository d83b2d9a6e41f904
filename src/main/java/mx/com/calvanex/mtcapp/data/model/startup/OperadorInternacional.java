/*
 * International operator with an id, an image, a name, a product code and its list of
 * ProductoRecargaInternacional, all read-only.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class OperadorInternacional {
    private int idOperadorDTO;
    private String imagen;
    private String operador;
    private int producto;
    private List<ProductoRecargaInternacional> productos;

    public int getIdOperadorDTO() {
        return idOperadorDTO;
    }

    public String getImagen() {
        return imagen;
    }

    public String getOperador() {
        return operador;
    }

    public int getProducto() {
        return producto;
    }

    /**
     * Returns a raw List. producto is a single int while productos is the full list, and the list
     * is null if never filled.
     */
    public List getProductos() {
        return productos;
    }
}
