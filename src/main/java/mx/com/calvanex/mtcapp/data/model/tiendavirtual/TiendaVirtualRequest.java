/*
 * Request holding an app id string and an integer idCadena, each filled by its own setter;
 * idCadena stays 0 until it is set.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

public class TiendaVirtualRequest {

    private String appID;

    private int idCadena;

    /***************************************      SETTERS    ****************************************/
    public void setAppID(String appID) {
        this.appID = appID;
    }

    public void setIdCadena(int idCadena) {
        this.idCadena = idCadena;
    }
}
