/*
 * One store from the login reply, with id and name taken from the JSON keys. selected records
 * whether the store is chosen.
 */
package mx.com.calvanex.mtcapp.data.model.login;

import com.google.gson.annotations.SerializedName;

public class Tienda {
    @SerializedName("id")
    private String id;
    @SerializedName("nombre")
    private String nombre;
    /**
     * Starts false, and callers change it through setSelected.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public String getNombre() {
        return nombre;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
