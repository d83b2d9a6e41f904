/*
 * Gson target for the startup parameters block: each field holds one section of the JSON object
 * and is reached through a getter with no other logic. A field's name is its JSON key unless
 * @SerializedName sets another, so renaming an unannotated field changes which key it reads.
 * Sections missing from the JSON stay null, so callers check each getter before use. Several
 * getters return a raw List, leaving callers to cast elements to the declared element type.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Parametros {

    @Expose
    private Status status;

    public Status getStatus() {
        return status;
    }

    @Expose
    private AppVersion appVersion;

    public AppVersion getAppVersion() {
        return appVersion;
    }

    @Expose
    private Prepagos prepagos;

    public Prepagos getPrepagos() {
        return prepagos;
    }

    @Expose
    private Recargas recargas;

    public Recargas getRecargas() {
        return recargas;
    }

    @Expose
    private Servicios servicios;

    public Servicios getServicios() {
        return servicios;
    }

    @Expose
    private Bancos bancos;

    public Bancos getBancos() {
        return bancos;
    }

    @Expose
    private Pines pines;

    public Pines getPines() {
        return pines;
    }

    @Expose
    private Tipos tipos;

    public Tipos getTipos() {
        return tipos;
    }

    @Expose
    private Clasificaciones clasificaciones;

    public Clasificaciones getClasificaciones() {
        return clasificaciones;
    }

    @Expose
    private Datos datos;

    public Datos getDatos() {
        return datos;
    }

    @Expose
    private Apuesteria apuesteria;

    public Apuesteria getApuesteria() {
        return apuesteria;
    }

    /**
     * Read from the key recargasInternacionales; the type name is singular but the object holds
     * the list of countries.
     */
    @Expose
    private RecargaInternacional recargasInternacionales;

    public RecargaInternacional getRecargasInternacionales() {
        return recargasInternacionales;
    }

    @Expose
    private DatosMIT datosMIT;

    public DatosMIT getDatosMIT() {
        return datosMIT;
    }

    @SerializedName("pagosQR")
    private CodigosQR codigosQR;

    public CodigosQR getCodigosQR() {
        return codigosQR;
    }

    @Expose
    private Cajeros cajeros;

    public Cajeros getCajeros() {
        return cajeros;
    }

    @Expose
    private  Sim sim;

    public Sim getSim() {
        return sim;
    }

    @Expose
    private  Esim esim;

    public Esim getEsim() {
        return esim;
    }

    @Expose
    private Modulos modulos;

    public Modulos getModulos() {
        return modulos;
    }

    @Expose
    private BPCuenta bpCuenta;

    public BPCuenta getBpCuenta() {
        return bpCuenta;
    }

    @Expose
    private List<Carousel> carousel;

    /**
     * Raw list of Carousel objects as parsed; null when the carousel key is absent.
     */
    public List getCarousel() {
        return carousel;
    }

    @Expose
    private PagosEfectivo pagosEfectivo;

    public PagosEfectivo getPagosEfectivo() {
        return pagosEfectivo;
    }

    @Expose
    private Fichas fichas;

    public Fichas getFichas() {
        return fichas;
    }

    @Expose
    private Cobros cobros;

    public Cobros getCobros() {
        return cobros;
    }

    @Expose
    private Extra extra;

    public Extra getExtra() {
        return extra;
    }

    @Expose
    private Registro registro;

    public Registro getRegistro() {
        return registro;
    }

    /**
     * The explicit key travel matches the field name, so the mapping stays fixed if the field is
     * renamed.
     */
    @SerializedName("travel")
    @Expose
    private TravelEsim travel;
    public TravelEsim getTravel() {
        return travel;
    }

    @Expose
    private Identidad identidad;

    public Identidad getIdentidad() {
        return identidad;
    }

    @Expose
    private Tarjetas tarjetas;

    public Tarjetas getTarjetas() {
        return tarjetas;
    }

    /** Seccion para generar los carruseles de la IPB. */

    private List<Carousel> carouselIPB;

}
