/*
 * Each @SerializedName value equals its field name, so keys map by name. expires is a String, and
 * the class has no accessors.
 */
package mx.com.calvanex.mtcapp.data.model.credito;

import com.google.gson.annotations.SerializedName;

public class CreditoMOTokenResponse {
    @SerializedName("access_token")
    private String access_token;
    @SerializedName("expires")
    private String expires;
    @SerializedName("refresh_token")
    private String refresh_token;
}
