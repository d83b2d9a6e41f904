/*
 * Registration section holding just a label read from the label key.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Registro {

    @SerializedName("label")
    private String label;
    public String getLabel() { return label; }
}
