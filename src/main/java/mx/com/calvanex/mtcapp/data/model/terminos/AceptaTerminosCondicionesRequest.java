/*
 * Request body holding a single terms catalog id; it has only a setter, so the value cannot be
 * read back through a method.
 */
package mx.com.calvanex.mtcapp.data.model.terminos;

public class AceptaTerminosCondicionesRequest {

    private int idCatalogoTerminos;

    /***************************************      SETTERS    ****************************************/
    public void setIdCatalogoTerminos(int idCatalogoTerminos) {
        this.idCatalogoTerminos = idCatalogoTerminos;
    }
}
