/*
 * Wraps one token string, read from the JSON key token and also publicly writable.
 */
package mx.com.calvanex.mtcapp.data.model.startup;

import com.google.gson.annotations.SerializedName;

public class BPCuenta {
    @SerializedName("token")
    public String token;

    public String getToken() {
        return token;
    }
}
