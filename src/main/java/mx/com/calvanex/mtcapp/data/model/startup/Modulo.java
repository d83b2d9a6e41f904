package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

/**
 * One module enabled for the store (an entry of "modulo" in Modulos). The home menu and the pager
 * compare its code against the same module numbers (1 TAE, 3 services, 2018 bets, ...), so the code
 * is read under both names. Ordered by that code.
 */
public class Modulo implements Comparable<Modulo> {
    @SerializedName(value = "idModulo", alternate = {"codigo"})
    private int idModulo;

    public int getIdModulo() {
        return idModulo;
    }

    public int getCodigo() {
        return idModulo;
    }

    @Override
    public int compareTo(Modulo other) {
        return Integer.compare(idModulo, other.idModulo);
    }
}
