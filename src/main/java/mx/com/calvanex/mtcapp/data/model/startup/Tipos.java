/*
 * Types section: a list of Tipo under the tipo key, returned as a raw List.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

import java.util.List;

public class Tipos {

    @Expose
    private List<Tipo> tipo;

    public List getTipo() {
        return tipo;
    }
}
