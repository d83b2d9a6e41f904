/*
 * Country entry for international top-ups with an id, a name, an ISO code, an area code, an image,
 * a folder and its list of OperadorInternacional.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class PaisRecargaInternacional {
    private String folder;
    private int idPais;
    private String imagen;
    private String isoCode;
    private String lada;
    private List<OperadorInternacional> operadores;
    private String pais;

    public String getFolder() {
        return folder;
    }

    public int getIdPais() {
        return idPais;
    }

    public String getImagen() {
        return imagen;
    }

    public String getLada() {
        return lada;
    }

    public List getOperadores() {
        return operadores;
    }

    public String getPais() {
        return pais;
    }

    /**
     * folder is the only writable field, so it can be assigned after parsing; isoCode has no
     * getter.
     */
    public void setFolder(String folder){
        this.folder = folder;
    }
}
