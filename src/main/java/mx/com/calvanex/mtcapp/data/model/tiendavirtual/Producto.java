/*
 * Product entry whose private fields Gson fills from the snake_case JSON keys named in each
 * @SerializedName. The Java field names can change freely, but the key strings must match the
 * incoming data exactly, or the field keeps its default.
 */
package mx.com.calvanex.mtcapp.data.model.tiendavirtual;

import com.google.gson.annotations.SerializedName;

public class Producto {

    @SerializedName("descripcion")
    private String descripcion;

    @SerializedName("detalle")
    private String detalle;

    /**
     * Both validity dates are stored as int values rather than text or date objects, and neither
     * has a getter.
     */
    @SerializedName("fecha_fin_vigencia")
    private int fechaFinVigencia;

    @SerializedName("fecha_inicio_vigencia")
    private int fechaInicioVigencia;

    @SerializedName("id_catalogo_tienda_v")
    private int idCatalogoTiendaVirtual;

    @SerializedName("id_descuento")
    private int idDescuento;

    @SerializedName("liga_imagen")
    private String ligaImagen;

    /**
     * monto and porcentaje are plain ints, so a fractional JSON value would not fit them; a key
     * missing from the JSON leaves the field at 0.
     */
    @SerializedName("monto")
    private int monto;

    @SerializedName("porcentaje")
    private int porcentaje;

    /**
     * pCompra and pVenta are read through getPCompra and getPVenta, with the capital P in each
     * getter name.
     */
    @SerializedName("p_compra")
    private int pCompra;

    @SerializedName("p_venta")
    private int pVenta;

    @SerializedName("tipo_catalogo")
    private int tipoCatalogo;

    public String getDescripcion() {
        return descripcion;
    }

    public String getDetalle() {
        return detalle;
    }

    public int getIdCatalogoTiendaVirtual() {
        return idCatalogoTiendaVirtual;
    }

    public String getLigaImagen() {
        return ligaImagen;
    }

    public int getMonto() {
        return monto;
    }

    public int getPorcentaje() {
        return porcentaje;
    }

    public int getPCompra() {
        return pCompra;
    }

    public int getPVenta() {
        return pVenta;
    }
}
