/*
 * Receives a token reply. @SerializedName maps the snake_case keys access_token, token_type and
 * expires_in onto camelCase fields, while the two reply fields match their keys by name.
 */
package mx.com.calvanex.mtcapp.data.model.auth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("token_type")
    private String tokenType;

    /**
     * expiresIn is a boxed Long that stays null when the key is absent; it has no getter, and
     * neither does tokenType.
     */
    @SerializedName("expires_in")
    private Long expiresIn;

    @Expose
    private int codigoRespuesta;

    @Expose
    private String mensajeRespuesta;

    public String getAccessToken() {
        return accessToken;
    }

    public int getCodigoRespuesta() {
        return codigoRespuesta;
    }

    public String getMensajeRespuesta() {
        return mensajeRespuesta;
    }
}
