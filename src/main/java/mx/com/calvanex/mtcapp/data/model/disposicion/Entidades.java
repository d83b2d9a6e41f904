/*
 * Bank entry that pairs a numeric key with a participant name; toString exposes the name for
 * display.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

public class Entidades {

    @Expose private int clave;
    @Expose private String participante;

    public int getClave() {
        return clave;
    }

    public String getParticipante() {
        return participante;
    }

    /**
     * Returns participante, so anything that renders the object through toString shows the name;
     * the result is null if that key was missing.
     */
    @Override
    public String toString() {
        return participante;
    }
}
