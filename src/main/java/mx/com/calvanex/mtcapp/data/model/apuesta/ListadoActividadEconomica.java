/*
 * Holds one economic-activity option as id and label. toString returns the label so a list widget
 * shows it, or null if the label is absent.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class ListadoActividadEconomica {
    @Expose
    private int id;
    @Expose
    private String label;

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
