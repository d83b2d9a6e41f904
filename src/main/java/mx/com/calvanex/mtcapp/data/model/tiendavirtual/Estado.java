/*
 * State entry with an id and a name; toString returns only the name, which is null when none was
 * set.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class Estado {
    private int id;
    private String nombre;

    public int getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    @Override
    public String toString() {
        return nombre;
    }
}
