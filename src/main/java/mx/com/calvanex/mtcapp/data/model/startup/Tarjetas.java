package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The store's registered cards ("tarjetas"), held like the bank accounts in Bancos.
 */
public class Tarjetas {
    @Expose
    private List<Cuenta> items;

    /**
     * Raw List of Cuenta. It is null when the "items" key is missing.
     */
    public List getItems() {
        return items;
    }
}
