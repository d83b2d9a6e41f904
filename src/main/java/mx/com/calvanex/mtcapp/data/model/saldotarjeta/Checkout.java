/*
 * Gson target for a checkout: its id, item strings, external id, and total, which is kept as text.
 */
package mx.com.calvanex.mtcapp.data.model.saldotarjeta;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Checkout {

    @Expose
    private String checkoutId;
    @Expose
    private List<String> items;
    @Expose
    private String externalId;
    @Expose
    private String total;
}
