/*
 * Holds the printable fields of a sale ticket, plus an optional second group of folio, product,
 * cost, reference, authorization, pin and sku values and a bet sale response, and carries them
 * between Android components as a Parcelable. The public constructor fills the first group; the
 * second group, the bet fields and the double-reference flag are filled by setters. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, because Parcel reads
 * are positional. CREATOR is what the platform uses to rebuild an instance from that stream.
 */
package mx.com.calvanex.mtcapp.data.model.ticket;

import android.os.Parcel;
import android.os.Parcelable;

import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;

public class TicketData implements Parcelable {

    private String nombreComercial;
    private String direccion;
    private String rfc;
    private String fecha;
    private String sucursal;
    private String cajero;
    private String canal;
    private String descripcionProducto;
    private String folio;
    private String pin;
    private String producto;
    private String importe;
    private String comision;
    private String costo;
    private String referencia;
    private String autorizacion;
    private String sku;
    private String descripcion;

    //Ticket de apuesta
    private VentaApuestaResponse ventaApuesta;
    /**
     * Defaults to 0 and stays 0 unless setTipoApuesta is called; it crosses the parcel as an int,
     * between the first group of strings and the second.
     */
    private int tipoApuesta = 0;
    /**
     * No setter changes these two texts, but both are still written to and read from the parcel,
     * so a rebuilt copy carries the same values as the source.
     */
    private String agradecmiento = "¡Agradecemos su Preferencia!";
    private String empresa = "Empresa Ejemplo";
    private String folio2;
    private String producto2;
    private String costo2;
    private String referencia2;
    private String autorizacion2;
    private String pin2;
    private String sku2;

    /***********************   Ticket doble referencia  ****************************/
    private boolean dobleReferencia;

    /**
     * Returns whatever setVentaApuesta stored; neither constructor assigns this field, so it is
     * null until that setter runs.
     */
    public VentaApuestaResponse getVentaApuesta() {
        return ventaApuesta;
    }

    /**
     * True only after setDobleReferencia(true); it crosses the parcel as a single byte, which the
     * Parcel constructor turns back into a boolean.
     */
    public boolean isDobleReferencia() {
        return dobleReferencia;
    }

    /******************************************************************************************************************/
    /********************************************************  SETTERS ************************************************/
    /******************************************************************************************************************/

    public void setAutorizacion2(String autorizacion2) {
        this.autorizacion2 = autorizacion2;
    }

    public void setCosto2(String costo2) {
        this.costo2 = costo2;
    }

    public void setDobleReferencia(boolean dobleReferencia) {
        this.dobleReferencia = dobleReferencia;
    }

    public void setFolio2(String folio2) {
        this.folio2 = folio2;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }

    public void setProducto2(String producto2) {
        this.producto2 = producto2;
    }

    public void setReferencia2(String referencia2) {
        this.referencia2 = referencia2;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSku2(String sku2) {
        this.sku2 = sku2;
    }

    public void setTipoApuesta(int tipoApuesta) {
        this.tipoApuesta = tipoApuesta;
    }

    public void setVentaApuesta(VentaApuestaResponse ventaApuesta) {
        this.ventaApuesta = ventaApuesta;
    }

    /******************************************************************************************************************/
    /********************************************************  GETTERS ************************************************/
    /******************************************************************************************************************/

    public String getAgradecmiento() {
        return agradecmiento;
    }

    public String getAutorizacion() {
        return autorizacion;
    }

    public String getAutorizacion2() {
        return autorizacion2;
    }

    public String getCajero() {
        return cajero;
    }

    public String getComision() {
        return comision;
    }

    public String getCosto() {
        return costo;
    }

    public String getCosto2() {
        return costo2;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public String getDireccion() {
        return direccion;
    }

    public String getEmpresa() {
        return empresa;
    }

    public String getFecha() {
        return fecha;
    }

    public String getFolio() {
        return folio;
    }

    public String getFolio2() {
        return folio2;
    }

    public String getImporte() {
        return importe;
    }

    public String getNombreComercial() {
        return nombreComercial;
    }

    public String getPin() {
        return pin;
    }

    public String getPin2() {
        return pin2;
    }

    public String getProducto() {
        return producto;
    }

    public String getProducto2() {
        return producto2;
    }

    public String getReferencia() {
        return referencia;
    }

    public String getReferencia2() {
        return referencia2;
    }

    public String getRfc() {
        return rfc;
    }

    public String getSku() {
        return sku;
    }

    public String getSku2() {
        return sku2;
    }

    public String getSucursal() {
        return sucursal;
    }

    public int getTipoApuesta() {
        return tipoApuesta;
    }

    /**
     * Assigns the first group of fields from seventeen String arguments. pin comes between folio
     * and producto here, and every parameter has the same type, so swapped arguments compile
     * without error. sku is not a parameter and is set to the empty string instead of null. The
     * second-group fields stay null, tipoApuesta stays 0 and dobleReferencia stays false until
     * their setters run.
     */
    public TicketData(String nombreComercial, String direccion, String rfc, String fecha, String sucursal, String cajero, String canal, String descripcionProducto, String folio, String pin, String producto, String importe, String comision, String costo, String referencia, String autorizacion, String descripcion) {
        this.nombreComercial = nombreComercial;
        this.direccion = direccion;
        this.rfc = rfc;
        this.fecha = fecha;
        this.sucursal = sucursal;
        this.cajero = cajero;
        this.canal = canal;
        this.descripcionProducto = descripcionProducto;
        this.folio = folio;
        this.producto = producto;
        this.importe = importe;
        this.comision = comision;
        this.costo = costo;
        this.referencia = referencia;
        this.autorizacion = autorizacion;
        this.descripcion = descripcion;
        this.pin = pin;
        this.sku = "";
    }

    /**
     * Reads values back in exactly the order writeToParcel wrote them: eighteen strings, then the
     * int tipoApuesta, then nine strings, then one byte. Adding, removing or reordering a field on
     * only one side shifts every later read, so later fields get the wrong values or the reads run
     * past the data.
     */
    protected TicketData(Parcel in) {
        nombreComercial = in.readString();
        direccion = in.readString();
        rfc = in.readString();
        fecha = in.readString();
        sucursal = in.readString();
        cajero = in.readString();
        canal = in.readString();
        descripcionProducto = in.readString();
        folio = in.readString();
        pin = in.readString();
        producto = in.readString();
        importe = in.readString();
        comision = in.readString();
        costo = in.readString();
        referencia = in.readString();
        autorizacion = in.readString();
        sku = in.readString();
        descripcion = in.readString();

        //Ticket de apuesta
        tipoApuesta = in.readInt();
        agradecmiento = in.readString();
        empresa = in.readString();
        folio2 = in.readString();
        producto2 = in.readString();
        costo2 = in.readString();
        referencia2 = in.readString();
        autorizacion2 = in.readString();
        pin2 = in.readString();
        sku2 = in.readString();
        // Any non-zero byte maps to true, which matches the 1 or 0 that writeToParcel writes.
        dobleReferencia = in.readByte() != 0;
    }

    /**
     * Android looks up this static field by name to unmarshal the class. createFromParcel hands
     * off to the Parcel constructor, and newArray returns an array of the requested size with
     * every slot null.
     */
    public static final Creator<TicketData> CREATOR = new Creator<TicketData>() {
        @Override
        public TicketData createFromParcel(Parcel in) {
            return new TicketData(in);
        }

        @Override
        public TicketData[] newArray(int size) {
            return new TicketData[size];
        }
    };

    /**
     * Returns 0 because none of the written fields is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in the sequence the Parcel constructor reads them, and flags is ignored. Null
     * strings are allowed, because Parcel.writeString accepts null and readString returns null for
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nombreComercial);
        dest.writeString(direccion);
        dest.writeString(rfc);
        dest.writeString(fecha);
        dest.writeString(sucursal);
        dest.writeString(cajero);
        dest.writeString(canal);
        dest.writeString(descripcionProducto);
        dest.writeString(folio);
        dest.writeString(pin);
        dest.writeString(producto);
        dest.writeString(importe);
        dest.writeString(comision);
        dest.writeString(costo);
        dest.writeString(referencia);
        dest.writeString(autorizacion);
        dest.writeString(sku);
        dest.writeString(descripcion);

        //Ticket de apuesta
        dest.writeInt(tipoApuesta);
        dest.writeString(agradecmiento);
        dest.writeString(empresa);
        dest.writeString(folio2);
        dest.writeString(producto2);
        dest.writeString(costo2);
        dest.writeString(referencia2);
        dest.writeString(autorizacion2);
        dest.writeString(pin2);
        dest.writeString(sku2);
        // The boolean is stored as one byte, 1 for true and 0 for false, to pair with the readByte
        // on the reading side.
        dest.writeByte((byte) (dobleReferencia ? 1 : 0));
    }
}
