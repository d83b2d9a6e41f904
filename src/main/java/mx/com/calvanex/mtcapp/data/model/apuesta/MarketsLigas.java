/*
 * Pairs a list of Market entries with their Columnas layout; only the layout has a getter.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class MarketsLigas {
    @Expose
    private List<Market> markets;
    @Expose
    private Columnas columnas;

    public Columnas getColumnas() {
        return columnas;
    }
}
