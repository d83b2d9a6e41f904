/*
 * Id and label pair for one entry of the types list.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Tipo {

    @SerializedName("id")
    private String id;
    public String getId() {
        return id;
    }

    @SerializedName( "label")
    private String label;
    public String getLabel() {
        return label;
    }

    /**
     * Returns the label so anything rendering the object as text shows it; returns null when label
     * is missing.
     */
    @Override
    public String toString() {
        return label;
    }
}
