/*
 * Holds one label string from the JSON key label, read-only.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class ComisionTDC {
    @SerializedName("label")
    private String label;

    public String getLabel() {
        return label;
    }
}
