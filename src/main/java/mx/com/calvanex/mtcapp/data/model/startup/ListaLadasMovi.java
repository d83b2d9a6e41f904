/*
 * Wraps a list of LadasMovi that is returned as a raw List.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class ListaLadasMovi {
    private List<LadasMovi> lada;

    public List getLada() {
        return lada;
    }
}
