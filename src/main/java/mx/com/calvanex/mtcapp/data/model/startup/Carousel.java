/*
 * One carousel entry holding an action code, a target, an image and a name, filled from JSON or
 * set directly.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Carousel {

    @SerializedName("accion")
    private int accion;
    @SerializedName("dirigir")
    private String dirigir;
    @SerializedName("imagen")
    private String imagen;
    /**
     * Gson keys are case-sensitive, so an image sent under Imagen lands here and one under imagen
     * lands in imagen. Callers must check both getImagen and getImagen2.
     */
    @SerializedName("Imagen")
    private String imagen2;
    @SerializedName("nombre")
    private String nombre;

    public int getAccion() {
        return accion;
    }

    public String getDirigir() {
        return dirigir;
    }

    public String getImagen() {
        return imagen;
    }

    public String getImagen2() {
        return imagen2;
    }

    public void setAccion(int accion) {
        this.accion = accion;
    }

    public void setDirigir(String dirigir) {
        this.dirigir = dirigir;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    /**
     * nombre can be set but has no getter here.
     */
    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
