/*
 * Bank account entry with a CLABE, an id, a bank id and a label. It is filled from JSON and fully
 * settable, so it can also be built by hand.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Cuenta {
    @SerializedName("clabe")
    private String clabe;
    @SerializedName("id")
    private String id;
    @SerializedName("idBanco")
    private String idBanco;
    @SerializedName("label")
    private String label;

    public String getClabe() {
        return clabe;
    }

    public String getId() {
        return id;
    }

    public String getIdBanco() {
        return idBanco;
    }

    public String getLabel() {
        return label;
    }

    public void setClabe(String clabe) {
        this.clabe = clabe;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIdBanco(String idBanco) {
        this.idBanco = idBanco;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returning label lets lists that render items with toString show the account name; it returns
     * null when label was never set.
     */
    @Override
    public String toString() {
        return this.label;
    }
}
