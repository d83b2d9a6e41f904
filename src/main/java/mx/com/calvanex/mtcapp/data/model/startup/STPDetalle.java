/*
 * Holds a single float cost, 0.0 when the costo key is missing.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class STPDetalle {
    @SerializedName("costo")
    private float costo;
    public float getCosto() { return costo; }
}
