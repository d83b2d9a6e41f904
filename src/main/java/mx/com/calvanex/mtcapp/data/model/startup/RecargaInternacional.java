/*
 * Holds the list of countries for international top-ups under the paises key.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class RecargaInternacional {

    private List<PaisRecargaInternacional> paises;

    public List getPaises() {
        return paises;
    }
}
