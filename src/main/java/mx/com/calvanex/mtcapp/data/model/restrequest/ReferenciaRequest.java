/*
 * Plain holder for one reference line of a payment request. The capitalized fields are set by
 * callers, then read back through the getters by RestRequest.toJson. That method writes them under
 * lowerCamel keys such as numTransaccion and claveProducto. Gson annotations are absent because
 * serialization is done by hand there.
 */
package mx.com.calvanex.mtcapp.data.model.restrequest;

public class ReferenciaRequest {

    /**
     * Every value is a String, including Importe and NumTransaccion. Any number formatting is up
     * to the caller and goes into the JSON exactly as given.
     */
    private String ClaveProducto;
    private String Importe;
    private String NumTransaccion;
    private String Referencia1;
    private String Referencia2;
    private String Referencia3;

    // Getters

    public String getClaveProducto() {
        return ClaveProducto;
    }

    public String getImporte() {
        return Importe;
    }

    public String getNumTransaccion() {
        return NumTransaccion;
    }

    public String getReferencia1() {
        return Referencia1;
    }

    public String getReferencia2() {
        return Referencia2;
    }

    public String getReferencia3() {
        return Referencia3;
    }

    // Setters

    public void setClaveProducto(String ClaveProducto) {
        this.ClaveProducto = ClaveProducto;
    }

    public void setImporte(String Importe) {
        this.Importe = Importe;
    }

    public void setNumTransaccion(String NumTransaccion) {
        this.NumTransaccion = NumTransaccion;
    }

    public void setReferencia1(String Referencia1) {
        this.Referencia1 = Referencia1;
    }

    public void setReferencia2(String Referencia2) {
        this.Referencia2 = Referencia2;
    }

    public void setReferencia3(String Referencia3) {
        this.Referencia3 = Referencia3;
    }
}
