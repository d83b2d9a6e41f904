/*
 * Gson-mapped payment entry. amount is a String with no getter; reference_num and wallet are read
 * through getters.
 */
package mx.com.calvanex.mtcapp.data.model.dapp;

import com.google.gson.annotations.Expose;

public class Payments {
    @Expose
    private String amount;
    @Expose
    private String reference_num;
    @Expose
    private String wallet;

    public String getReference_num() {
        return reference_num;
    }

    public String getWallet() {
        return wallet;
    }
}
