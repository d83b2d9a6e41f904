/*
 * Holds one market's id, active flag, column count and alias, with no accessors.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Market {
    @Expose
    private Long activo;
    @Expose
    private Long idMarket;
    @Expose
    private int columnas;
    @Expose
    private String alias;
}
