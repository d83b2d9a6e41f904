/*
 * Holds the list of Terminos read from the termino key, returned raw.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class TerminosCondiciones {

    private List<Terminos> termino;
    public List getTermino() { return termino; }

}
