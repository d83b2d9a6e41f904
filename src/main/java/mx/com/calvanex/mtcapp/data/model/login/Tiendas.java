/*
 * Wraps the JSON array "tienda" as a list of Tienda. getTienda returns it as a raw List, so
 * callers must cast each element, and it is null when the key is absent.
 */
package mx.com.calvanex.mtcapp.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tiendas {

    @SerializedName("tienda")
    @Expose
    private List<Tienda> tienda = null;

    public List getTienda() {
        return tienda;
    }
}
