/*
 * QR record filled from the JSON keys shortCode and url. It keeps an explicit no-argument
 * constructor, and only shortCode has a getter.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class CodigosQR {

    @SerializedName("shortCode")
    private String shortCode;
    @SerializedName("url")
    private String url;

    //Constructor
    public CodigosQR() {
    }


    public String getShortCode() {
        return shortCode;
    }
}
