/*
 * Read-only configuration block of merchant, company, branch, user, key, currency, country,
 * operation type and endpoint URI, plus an active flag. Each is filled from the JSON key of the
 * same name.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class DatosMIT {
    /**
     * activo is an int that is 0 when the key is absent, so callers compare it numerically rather
     * than as a boolean.
     */
    @SerializedName("activo")
    private int activo;
    /**
     * clave is held as a plain String and returned unchanged by getClave.
     */
    @SerializedName("clave")
    private String clave;
    @SerializedName("compania")
    private String compania;
    @SerializedName("merchant")
    private String merchant;
    @SerializedName("moneda")
    private String moneda;
    @SerializedName("pais")
    private String pais;
    @SerializedName("sucursal")
    private String sucursal;
    @SerializedName("tipoOperacion")
    private String tipoOperacion;
    @SerializedName("uri")
    private String uri;
    @SerializedName("usuario")
    private String usuario;

    public int getActivo() {
        return activo;
    }

    public String getClave() {
        return clave;
    }

    public String getCompania() {
        return compania;
    }

    public String getMerchant() {
        return merchant;
    }

    public String getMoneda() {
        return moneda;
    }

    public String getPais() {
        return pais;
    }

    public String getSucursal() {
        return sucursal;
    }

    public String getTipoOperacion() {
        return tipoOperacion;
    }

    public String getUri() {
        return uri;
    }

    public String getUsuario() {
        return usuario;
    }
}
