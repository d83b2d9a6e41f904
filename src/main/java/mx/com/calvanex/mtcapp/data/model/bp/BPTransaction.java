/*
 * Groups a RestRequest with VentaDatos; both are private, with no accessors or constructor.
 */
package mx.com.calvanex.mtcapp.data.model.bp;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;

public class BPTransaction {

    private RestRequest trax;
    private VentaDatos datos;


}
