/*
 * The top-level login reply. Gson reads the JSON object under the key "response" into a Response
 * that holds the cashier id and the stores.
 */
package mx.com.calvanex.mtcapp.data.model.login;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginCadena {
    @SerializedName("response")
    @Expose
    private Response response;

    public Response getResponse() {
        return response;
    }
    public void setResponse(Response response) {
        this.response = response;
    }
}
