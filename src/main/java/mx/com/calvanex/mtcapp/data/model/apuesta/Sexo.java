package mx.com.calvanex.mtcapp.data.model.apuesta;

/**
 * One option of the sex dropdown in the betting customer registration form. The dropdown's
 * ArrayAdapter shows toString, so the label is what the user sees; the id is what is sent.
 */
public class Sexo {
    private int id;
    private String label;

    public Sexo(int id, String label) {
        this.id = id;
        this.label = label;
    }

    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
