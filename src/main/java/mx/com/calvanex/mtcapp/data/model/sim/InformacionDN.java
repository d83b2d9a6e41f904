/*
 * Pairs an ICC with a Number and turns them into a JSON object string with org.json; only ICC has
 * a setter.
 */
package mx.com.calvanex.mtcapp.data.model.sim;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformacionDN {
    private String ICC;
    private String Number;

    public String getNumber() {
        return Number;
    }

    public void setICC(String ICC) {
        this.ICC = ICC;
    }

    /**
     * Builds an object with keys ICC and Number. org.json drops a key whose value is null, so an
     * unset Number leaves only the ICC key. On JSONException the partial object is still returned.
     */
    public String toJson() {

        JSONObject registro = new JSONObject();
        JSONArray mArray = new JSONArray();

        try {
            registro.put("ICC", ICC);
            registro.put("Number", Number);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return registro.toString();

    }
}
