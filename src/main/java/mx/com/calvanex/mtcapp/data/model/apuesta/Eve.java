/*
 * Holds the header of one event: sport, ids, start time, league, country, live and open flags,
 * score, phase and match time. Numeric fields are boxed Long, so a key missing from the JSON
 * leaves null rather than 0.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Eve {

    @Expose
    private Long idDeporte;
    @Expose
    private Long idEvento;
    @Expose
    private String fechaHora;
    @Expose
    private String deporte;
    @Expose
    private Long cronometro;
    @Expose
    private String nombrePais;
    @Expose
    private Long idStatusEvento;
    @Expose
    private String liga;
    @Expose
    private String nombreEvento;
    @Expose
    private Long idLiga;
    @Expose
    private Long enVivo;
    @Expose
    private Long abierto;
    @Expose
    private Long favorito;
    @Expose
    private String marcador;
    @Expose
    private String tipoEvento;
    @Expose
    private Long lineasActivas;
    @Expose
    private String faseEvento;
    @Expose
    private String tiempoPartido;
    @Expose
    private String desplegado;
    @Expose
    private Long numero;

    public String getFechaHora() {
        return fechaHora;
    }

    /**
     * Returns a boxed Long, so compare ids with equals. == checks identity and can be false for
     * equal ids above 127, for example two separately parsed 500 values.
     */
    public Long getIdEvento() {
        return idEvento;
    }

    public String getNombreEvento() {
        return nombreEvento;
    }
}
