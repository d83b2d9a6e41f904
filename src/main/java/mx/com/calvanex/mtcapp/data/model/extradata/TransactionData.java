/*
 * Carries the details of one finished operation (references, authorization and transaction
 * numbers, date and time, store, cashier, amounts and payment-terminal replies), mostly as
 * display-ready strings. Four constructors each fill the subset of fields one kind of operation
 * supplies, and setters fill the rest afterwards. The Parcelable methods let an instance cross
 * between Android components through a Parcel. The Parcel constructor and writeToParcel must
 * handle the same fields in the same order, and only those fields survive the trip.
 */
package mx.com.calvanex.mtcapp.data.model.extradata;

import android.os.Parcel;
import android.os.Parcelable;

import app.payment2.PaymentResponse;

import app.bean.SellResponseBean;

import mx.com.calvanex.mtcapp.data.model.apuesta.PagoApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;

public class TransactionData implements Parcelable{
    private String codigo;
    private String referencia;
    private String referencia2;
    private String noTransaccion;
    private String noAutorizacion;
    private String autorizacion2;
    private String fecha;
    private String hora;
    private String tienda;
    /**
     * Set only through setTipo; otherwise 0, and also 0 in any copy rebuilt from a Parcel, because
     * it is not parceled.
     */
    private int tipo;
    private String direccion;
    private String monto;
    private String importe;
    private String mensaje;
    private String comision;
    private String producto;
    private String producto2;
    private String cajero;
    private String rfc;
    private String descripcion;
    private String costo2;
    private String tipoOperacion;
    private String pin;
    private String pin2;
    private String sku;
    private String sku2;
    private String folio2;
    private String icc;
    /**
     * Defaults to false. It is one of the few non-string fields that is parceled, written as a
     * single byte.
     */
    private boolean ticket=false;
    private int apuestaTicket=0;
    /**
     * Defaults to false and is not parceled, so a rebuilt copy always reads false.
     */
    private boolean dobleReferencia=false;
    /**
     * None of these four response objects is written to the Parcel, so a rebuilt copy has all of
     * them null.
     */
    private VentaApuestaResponse ventaApuesta;
    private PagoApuestaResponse pagApuesta;
    private PaymentResponse billPocketInfoTpv;
    private SellResponseBean infoTpv;


    public String getTienda() {
        return tienda;
    }

    /**
     * Returns 0 unless setTipo was called on this same instance.
     */
    public int getTipo() {
        return tipo;
    }

    public String getTipoOperacion() {
        return tipoOperacion;
    }

    public VentaApuestaResponse getVentaApuesta() {
        return ventaApuesta;
    }

    public int getApuestaTicket() {
        return apuestaTicket;
    }

    public boolean getDobleReferencia() {
        return dobleReferencia;
    }

    public boolean getTicket() {
        return ticket;
    }

    public void setApuestaTicket(int apuestaTicket) {
        this.apuestaTicket = apuestaTicket;
    }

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

    public void setIcc(String icc) {
        this.icc = icc;
    }

    public void setPagApuesta(PagoApuestaResponse pagApuesta) {
        this.pagApuesta = pagApuesta;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }

    public void setProducto2(String producto2) {
        this.producto2 = producto2;
    }

    public void setReferencia(String referencia) {
        this.referencia = referencia;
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

    public void setTicket(boolean ticket) {
        this.ticket = ticket;
    }

    public void setTipo(int tipo) {
        this.tipo = tipo;
    }

    public void setVentaApuesta(VentaApuestaResponse ventaApuesta) {
        this.ventaApuesta = ventaApuesta;
    }

    public String getAutorizacion2() {
        return autorizacion2;
    }

    /**
     * Non-null only for instances built with the PaymentResponse constructor and not rebuilt from
     * a Parcel; there is no setter for it.
     */
    public PaymentResponse getBillPocketInfoTpv() {
        return billPocketInfoTpv;
    }

    public String getCajero() {
        return cajero;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getComision() {
        return comision;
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

    public String getFecha() {
        return fecha;
    }

    public String getFolio2() {
        return folio2;
    }

    public String getHora() {
        return hora;
    }

    /**
     * Returns "$ 0" for the two terminal constructors, the given value for the amount-breakdown
     * constructor, and null for the short constructor.
     */
    public String getImporte() {
        return importe;
    }

    /**
     * Non-null only for instances built with the SellResponseBean constructor and not rebuilt from
     * a Parcel; there is no setter for it.
     */
    public SellResponseBean getInfoTpv() {
        return infoTpv;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getMonto() {
        return monto;
    }

    public String getNoAutorizacion() {
        return noAutorizacion;
    }

    public String getNoTransaccion() {
        return noTransaccion;
    }

    /**
     * Returns an empty string from the two terminal constructors and null from the other two
     * unless setPin was called.
     */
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

    /**
     * Used when only the operation type, code, reference and description are known. Amounts,
     * dates, store and terminal replies stay null, pin stays null, and sku starts as an empty
     * string.
     */
    public TransactionData(String tipoOperacion, String codigo, String referencia, String descripcion) {
        this.tipoOperacion = tipoOperacion;
        this.codigo = codigo;
        this.referencia = referencia;
        this.descripcion = descripcion;
        this.apuestaTicket = 0;
        this.sku = "";
    }

    /**
     * Builds a record for a payment answered by a PaymentResponse. Only monto carries the charged
     * amount, and pin and sku start empty rather than null.
     */
    public TransactionData(String referencia, String noTransaccion, String noAutorizacion, String fecha, String tienda, String hora, String mensaje, String direccion, String rfc, String cajero, String producto, String monto, PaymentResponse billPocketInfoTpv) {
        this.referencia = referencia;
        this.noTransaccion = noTransaccion;
        this.noAutorizacion = noAutorizacion;
        this.fecha = fecha;
        this.tienda = tienda;
        this.hora = hora;
        this.mensaje = mensaje;
        this.direccion = direccion;
        this.rfc = rfc;
        this.cajero = cajero;
        this.producto = producto;
        // Fixed display text, so importe and comision show "$ 0" whatever the caller charged.
        this.importe = "$ 0";
        this.comision = "$ 0";
        this.monto = monto;
        this.billPocketInfoTpv = billPocketInfoTpv;
        this.pin = "";
        this.apuestaTicket = 0;
        this.sku = "";
    }

    /**
     * Matches the PaymentResponse constructor field for field, except that the terminal reply is a
     * SellResponseBean kept in infoTpv. Java picks between the two constructors by the type of the
     * last argument.
     */
    public TransactionData(String referencia, String noTransaccion, String noAutorizacion, String fecha, String tienda, String hora, String mensaje, String direccion, String rfc, String cajero, String producto, String monto, SellResponseBean infoTpv) {
        this.referencia = referencia;
        this.noTransaccion = noTransaccion;
        this.noAutorizacion = noAutorizacion;
        this.fecha = fecha;
        this.tienda = tienda;
        this.hora = hora;
        this.mensaje = mensaje;
        this.direccion = direccion;
        this.rfc = rfc;
        this.cajero = cajero;
        this.producto = producto;
        this.importe = "$ 0";
        this.comision = "$ 0";
        this.monto = monto;
        this.infoTpv = infoTpv;
        this.pin = "";
        this.apuestaTicket = 0;
        this.sku = "";
    }

    /**
     * For operations with their own breakdown: importe, comision and monto are stored exactly as
     * the given strings, and descripcion is kept. No terminal reply is attached, and pin is left
     * null, which Parcel.writeString accepts.
     */
    public TransactionData(String referencia, String noTransaccion, String noAutorizacion, String fecha, String tienda, String hora, String mensaje, String direccion, String rfc, String cajero, String producto, String importe, String comision, String monto, String descripcion) {
        this.referencia = referencia;
        this.noTransaccion = noTransaccion;
        this.noAutorizacion = noAutorizacion;
        this.fecha = fecha;
        this.tienda = tienda;
        this.hora = hora;
        this.mensaje = mensaje;
        this.direccion = direccion;
        this.rfc = rfc;
        this.cajero = cajero;
        this.producto = producto;
        this.importe = importe;
        this.comision = comision;
        this.monto = monto;
        this.descripcion = descripcion;
        this.apuestaTicket = 0;
        this.sku = "";
    }

    /**
     * Reads 19 strings, then a byte, then an int, in exactly the order writeToParcel writes them.
     * Reordering either side shifts every later value into the wrong field. Any field not read
     * here keeps its Java default or its field initializer.
     */
    protected TransactionData(Parcel in) {
        tipoOperacion = in.readString();
        codigo = in.readString();
        referencia = in.readString();
        descripcion = in.readString();
        noTransaccion = in.readString();
        noAutorizacion = in.readString();
        fecha = in.readString();
        tienda = in.readString();
        hora = in.readString();
        mensaje = in.readString();
        direccion = in.readString();
        rfc = in.readString();
        cajero = in.readString();
        producto = in.readString();
        importe = in.readString();
        comision = in.readString();
        monto = in.readString();
        pin = in.readString();
        sku = in.readString();
        // Any nonzero byte counts as true, which matches the 1 or 0 that writeToParcel writes.
        ticket = in.readByte() != 0;
        apuestaTicket = in.readInt();
    }

    /**
     * Android looks up this static CREATOR to rebuild instances. createFromParcel hands the Parcel
     * to the protected constructor.
     */
    public static final Creator<TransactionData> CREATOR = new Creator<TransactionData>() {
        @Override
        public TransactionData createFromParcel(Parcel in) {
            return new TransactionData(in);
        }

        @Override
        public TransactionData[] newArray(int size) {
            // Only allocates the array, so every entry starts null.
            return new TransactionData[size];
        }
    };

    /**
     * Returns 0 because the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the parceled fields in the fixed order the Parcel constructor reads; flags is
     * ignored. For example, an instance from the PaymentResponse constructor writes "$ 0" for both
     * importe and comision, but its billPocketInfoTpv is not written, so the receiving side gets
     * null there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tipoOperacion);
        dest.writeString(codigo);
        dest.writeString(referencia);
        dest.writeString(descripcion);
        dest.writeString(noTransaccion);
        dest.writeString(noAutorizacion);
        dest.writeString(fecha);
        dest.writeString(tienda);
        dest.writeString(hora);
        dest.writeString(mensaje);
        dest.writeString(direccion);
        dest.writeString(rfc);
        dest.writeString(cajero);
        dest.writeString(producto);
        dest.writeString(importe);
        dest.writeString(comision);
        dest.writeString(monto);
        dest.writeString(pin);
        dest.writeString(sku);
        // Stores the boolean as one byte, 1 for true and 0 for false, because it is read back with
        // readByte.
        dest.writeByte((byte) (ticket ? 1 : 0));
        dest.writeInt(apuestaTicket);
    }
}
