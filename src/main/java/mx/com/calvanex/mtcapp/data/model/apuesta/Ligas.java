/*
 * Holds one league block of the pre-match lobby: title, country, sport, market layouts and,
 * through DatosVista, the events with their lines. Data nests as LobbyPreMatchResponse, Ligas,
 * DatosVista, Evento, and then Eve and Lin. getMarkets returns a raw List of MarketsLigas.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Ligas {

    @Expose
    private String tipoEvento;
    @Expose
    private Long idLiga;
    @Expose
    private String titulo;
    @Expose
    private String pais;
    @Expose
    private Long idPais;
    @Expose
    private Long idDeporte;
    @Expose
    private String deporte;
    @Expose
    private String imgPais;
    @Expose
    private Long abierto;
    @Expose
    private List<MarketsLigas> markets;
    @Expose
    private DatosVista datosVista;
    @Expose
    private Long total;
    @Expose
    private String imgDeporte;
    @Expose
    private Long pedido;

    public DatosVista getDatosVista() { return datosVista;}

    public List getMarkets() { return markets; }

    /**
     * Shows the title, not a league name, when rendered via toString.
     */
    @Override
    public String toString() {
        return titulo;
    }
}
