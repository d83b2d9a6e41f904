/*
 * Groups optional startup blocks under one object: store classifications, QR and card commission
 * labels, the CLABE account, area codes, opportunities, active raffles, STP details and terms.
 * Each field maps to its JSON key and is exposed by a getter only.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Extra {
    @SerializedName("clasificacionesTienda")
    private ClasificacionesTienda clasificacionesTienda;
    @SerializedName("comisionQR")
    private ComisionQR comisionQR;
    @SerializedName("comisionTDC")
    private ComisionTDC comisionTDC;
    @SerializedName("cuentaClabe")
    private CuentaClabe cuentaClabe;
    /**
     * The key ladas maps to a ListaLadasMovi wrapper, whose own list field is named lada.
     */
    @SerializedName("ladas")
    private ListaLadasMovi ladas;
    /**
     * Any block missing from the input leaves its getter returning null. Callers must null-check
     * before chaining, for example getOportunidades().getCreditoPreAprobado().
     */
    @SerializedName("oportunidades")
    private Oportunidades oportunidades;
    @SerializedName("sorteosActivos")
    private Sorteos sorteosActivos;
    @SerializedName("stp")
    private STPDetalle stp;
    @SerializedName("terminosCondiciones")
    private TerminosCondiciones terminosCondiciones;

    public ClasificacionesTienda getClasificacionesTienda() {
        return clasificacionesTienda;
    }

    public ComisionQR getComisionQR() {
        return comisionQR;
    }

    public ComisionTDC getComisionTDC() {
        return comisionTDC;
    }

    public CuentaClabe getCuentaClabe() {
        return cuentaClabe;
    }

    public ListaLadasMovi getLadas() {
        return ladas;
    }

    public Oportunidades getOportunidades() {
        return oportunidades;
    }

    public Sorteos getSorteosActivos() {
        return sorteosActivos;
    }

    public STPDetalle getStp() {
        return stp;
    }

    public TerminosCondiciones getTerminosCondiciones() {
        return terminosCondiciones;
    }
}
