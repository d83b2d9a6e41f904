/*
 * Request holding a single idCadena value, turned into a JSON body by toJson.
 */
package mx.com.calvanex.mtcapp.data.model.disposicion;

import com.google.gson.annotations.Expose;

import org.json.JSONException;
import org.json.JSONObject;

public class AltaCuentaClabeRequest {

    @Expose
    private String idCadena;

    public void setIdCadena(String idCadena) {
        this.idCadena = idCadena;
    }

    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idCadena", idCadena);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
