/*
 * Payment data whose amount is a String, not a number. id has no getter.
 */
package mx.com.calvanex.mtcapp.data.model.dapp;

import com.google.gson.annotations.Expose;

public class DataPago {
    @Expose
    private String amount;
    @Expose
    private String description;
    @Expose
    private String id;
    /**
     * payments is null, not an empty array, when the key is absent.
     */
    @Expose
    private Payments[] payments;
    @Expose
    private String reference_num;

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the held array itself, so any change a caller makes to its elements is seen by this
     * object.
     */
    public Payments[] getPayments() {
        return payments;
    }

    public String getReference_num() {
        return reference_num;
    }
}
