/*
 * One area-code record with state, id, code, locality, region and territory. Only lada has a
 * getter, so the other fields are mapped but unread here.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class LadasMovi {
    @SerializedName("estado")
    private String estado;
    @SerializedName("id")
    private int id;
    @SerializedName("lada")
    private String lada;
    @SerializedName("plaza")
    private String plaza;
    @SerializedName("region")
    private String region;
    @SerializedName("territorio")
    private String territorio;

    public String getLada() {
        return lada;
    }
}
