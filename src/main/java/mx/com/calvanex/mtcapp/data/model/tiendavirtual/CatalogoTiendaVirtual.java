/*
 * Holds a list of Producto entries and a shipping cost; only the list has a getter, returned as a
 * raw ArrayList whose elements callers cast.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

import java.util.ArrayList;

public class CatalogoTiendaVirtual {

    private ArrayList<Producto> productos;
    private float costoEnvio;

    public ArrayList getProductos() {
        return productos;
    }

}
