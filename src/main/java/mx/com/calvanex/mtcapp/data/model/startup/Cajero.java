/*
 * One cashier entry filled from the JSON keys administrador, id, label and usuario, with getters
 * only.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Cajero {
    /**
     * Stays 0 when the key is missing.
     */
    @SerializedName("administrador")
    private int administrador;
    @SerializedName("id")
    private String id;
    @SerializedName("label")
    private String label;
    @SerializedName("usuario")
    private String usuario;

    public int getAdministrador() {
        return administrador;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public String getUsuario() {
        return usuario;
    }

    /**
     * Returns label, so anything that renders this object via toString shows the label, or null
     * when it is absent.
     */
    @Override
    public String toString() {
        return this.label;
    }
}
