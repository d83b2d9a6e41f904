/*
 * List of draws read from the sorteos key; the field is public and the getter raw.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import java.util.List;

public class Sorteos {

    public List<SorteoModel> sorteos;
    public List getSorteos() {
        return sorteos;
    }
}
