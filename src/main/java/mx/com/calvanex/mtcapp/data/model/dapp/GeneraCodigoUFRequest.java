/*
 * Request with no Gson annotations. Callers fill it through setters, which only store their
 * values.
 */
package mx.com.calvanex.mtcapp.data.model.dapp;

public class GeneraCodigoUFRequest {

    /**
     * expiration_minutes is held as a String, so callers pass the minute count already formatted
     * as text.
     */
    private String expiration_minutes;
    private String description;
    private String reference;
    /**
     * amount is a boxed Double that stays null until set, and Gson omits null fields by default.
     */
    private Double amount;
    private String short_code;
    /**
     * usuario_final is public with no setter, so it stays false unless it is assigned directly.
     */
    public boolean usuario_final;
    private int numTransaccion;

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpiration_minutes(String expiration_minutes) {
        this.expiration_minutes = expiration_minutes;
    }

    public void setNumTransaccion(int numTransaccion) {
        this.numTransaccion = numTransaccion;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }


    public void setShort_code(String short_code) {
        this.short_code = short_code;
    }
}
