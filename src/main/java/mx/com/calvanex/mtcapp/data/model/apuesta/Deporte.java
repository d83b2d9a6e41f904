/*
 * Holds one sport with its id, name, image and live flag.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Deporte {
    @Expose
    private int idDeporte;
    @Expose
    private String deporte;
    @Expose
    private String imgDeporte;
    @Expose
    private int enVivo;

    public String getDeporte() {
        return deporte;
    }

    public int getIdDeporte() {
        return idDeporte;
    }

    /**
     * Returns the sport name, so any list widget that renders items via toString shows it. A
     * missing name yields null.
     */
    @Override
    public String toString() {
        return deporte;
    }
}
