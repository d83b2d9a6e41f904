/*
 * Gathers the values of one bet selection through setters only: odds in European and American
 * form, event, selection, sequence, market, bet cost, bet type and charge amount. It has no
 * getters, so serialization is its only reader. Every value, numbers included, is a String, so a
 * caller converts amounts itself, for example turning a float 12.5 into "12.5" before calling
 * setCostoApuesta.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class Derechas {

    @Expose
    private String european;
    @Expose
    private String americana;
    @Expose
    private String idEvento;
    @Expose
    private String idSeleccion;
    @Expose
    private String sequence;
    @Expose
    private String marketId;
    @Expose
    private String costoApuesta;
    @Expose
    private String tipoApuesta;
    @Expose
    private String importeCobro;

    public void setAmericana(String americana) {
        this.americana = americana;
    }

    public void setCostoApuesta(String costoApuesta) {
        this.costoApuesta = costoApuesta;
    }

    public void setEuropean(String european) {
        this.european = european;
    }

    public void setIdEvento(String idEvento) {
        this.idEvento = idEvento;
    }

    public void setIdSeleccion(String idSeleccion) {
        this.idSeleccion = idSeleccion;
    }

    public void setImporteCobro(String importeCobro) {
        this.importeCobro = importeCobro;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setTipoApuesta(String tipoApuesta) {
        this.tipoApuesta = tipoApuesta;
    }
}
