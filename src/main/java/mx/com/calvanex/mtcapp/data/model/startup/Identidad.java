package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

/**
 * The store's identity section ("identidad"). Tipo 1 gives the store the balance operations even
 * without registered accounts.
 */
public class Identidad {
    @Expose
    private int tipo;

    public int getTipo() {
        return tipo;
    }
}
