/*
 * One registered CLABE entry from a listing, with bank, CLABE, account type, id and beneficiary,
 * filled by Gson and read-only afterwards.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.SerializedName;

public class Listado {

    @SerializedName("banco")private String banco;
    @SerializedName("clabe")private String clabe;
    /**
     * tipoCuenta is a primitive int, so a missing key reads as 0.
     */
    @SerializedName("tipoCuenta")private int tipoCuenta;
    @SerializedName("id")private String id;
    @SerializedName("beneficiario")private String beneficiario;

    public Listado(){

    }

    public String getBanco() {
        return banco;
    }

    public String getClabe() {
        return clabe;
    }

    public int getTipoCuenta() {
        return tipoCuenta;
    }

    public String getId() {
        return id;
    }

    public String getBeneficiario() {
        return beneficiario;
    }

    /**
     * Returns the CLABE, so anything that renders this object through toString shows the CLABE
     * string; the result is null if the "clabe" key was absent.
     */
    @Override
    public String toString() {
        return clabe;
    }
}
