/*
 * Holds one league with its ids, names, country and sport details, and live and top flags. Unlike
 * in Ligas, its country and sport ids are strings.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Liga {
    @Expose
    private Long idLiga;
    @Expose
    private String liga;
    @Expose
    private String idPais;
    @Expose
    private String pais;
    @Expose
    private String idDeporte;
    @Expose
    private String deporte;
    @Expose
    private String imgPais;
    @Expose
    private Long enVivo;
    @Expose
    private Long isTop;
    @Expose
    private String imgDeporte;
    /**
     * Returns the league name, so list widgets that call toString display it; the result is null
     * if the name was absent.
     */
    @Override
    public String toString() {
        return liga;
    }

    public Long getIdLiga() {
        return idLiga;
    }

    public String getLiga() {
        return liga;
    }
}
