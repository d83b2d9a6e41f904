/*
 * City entry holding its own id, a name and a state id. toString returns only the name, or null
 * when no name was set, so converting the object to a string shows just the city.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class Ciudad {

    private int idCiudad;
    private String nombreCiudad;
    private int idEstado;

    public int getIdCiudad() {
        return idCiudad;
    }

    public int getIdEstado() {
        return idEstado;
    }

    public String getNombreCiudad() {
        return nombreCiudad;
    }

    @Override
    public String toString() {
        return nombreCiudad;
    }
}
