/*
 * Maps the JSON key label to a field that this class never exposes.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class Comisionbp {
    @SerializedName("label")
    private String label;
}
