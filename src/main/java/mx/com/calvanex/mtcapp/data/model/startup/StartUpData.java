/*
 * Root of the startup response: it holds the parametros object, and the setter lets code replace
 * it after parsing.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.Expose;

public class StartUpData{

    @Expose
    private Parametros parametros;
    public Parametros getParametros(){
        return parametros;
    }
    public void setParametros(Parametros parametros){
        this.parametros = parametros;
    }
}
