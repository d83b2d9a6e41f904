/*
 * Holds a column count and a titles string, embedded in MarketsLigas; only the count has a getter.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Columnas {

    @Expose
    private int columnas;
    @Expose
    private String titulos;

    public int getColumnas() {
        return columnas;
    }
}
