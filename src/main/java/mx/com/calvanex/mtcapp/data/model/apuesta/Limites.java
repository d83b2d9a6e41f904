/*
 * Holds minimum and maximum bet and win amounts as boxed Double. A missing key leaves null, and
 * unboxing a null getter result throws NullPointerException.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Limites {
    @Expose
    private Double aptaMin;
    @Expose
    private Double aptaMax;
    @Expose
    private Double ganMin;
    @Expose
    private Double ganMax;

    public Double getAptaMax() {
        return aptaMax;
    }
    public Double getAptaMin() {
        return aptaMin;
    }
}
