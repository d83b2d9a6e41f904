/*
 * Holds a label and value pair filled from JSON, read-only.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Clasificacion {
    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }

    /**
     * Returns the label so displays that rely on toString show it, while getValue carries the
     * underlying value.
     */
    @Override
    public String toString() {
        return this.label;
    }

}
