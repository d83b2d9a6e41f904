/*
 * Terms record with id, module, URL and an acceptance flag; aceptado is false when absent and
 * changes only through setAceptado.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

public class Terminos {

    private int id;
    public int getId() { return id; }

    private int modulo;
    public int getModulo() { return modulo; }

    private String url;
    public String getUrl() { return url; }

    private boolean aceptado;
    public boolean isAceptado() {
        return aceptado;
    }
    public void setAceptado(boolean aceptado) {
        this.aceptado = aceptado;
    }
}
