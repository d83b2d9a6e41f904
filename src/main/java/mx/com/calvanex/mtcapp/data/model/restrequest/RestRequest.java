/*
 * Builds the JSON body for a service request sent with one or more reference lines. The
 * constructor stamps a local date, a local time and an epoch-millisecond time once. Callers then
 * set the commission agent and the list of ReferenciaRequest lines. toJson writes the four header
 * values plus a referencia array with one object per line.
 */
package mx.com.calvanex.mtcapp.data.model.restrequest;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestRequest {

    private String comisionista;
    private String fecha_pos;
    private String hora_pos;
    private String time;
    /**
     * Holds the lines that toJson walks. It must be set before toJson runs.
     */
    private ArrayList<ReferenciaRequest> referencia;

    // Getter y Setter

    public ArrayList getReferencia() {
        return referencia;
    }

    public void setComisionista(String comisionista) {
        this.comisionista = comisionista;
    }

    /**
     * Takes a raw ArrayList. Each element must be a ReferenciaRequest, or the loop in toJson fails
     * with ClassCastException when it reaches that element.
     */
    public void setReferencia(ArrayList referencia) {
        this.referencia = referencia;
    }

    /**
     * If referencia was never set, the for-each throws NullPointerException. That is not a
     * JSONException, so the catch below does not handle it.
     */
    public String toJson() {
        JSONObject body = new JSONObject();
        JSONArray refArray = new JSONArray();

        try {

            body.put("fecha_pos", fecha_pos);
            body.put("comisionista", comisionista);
            body.put("time", time);
            body.put("hora_pos", hora_pos);

            // Preserves list order in the array. An empty list yields "referencia": [].
            for (ReferenciaRequest r : referencia) {

                JSONObject dataRef = new JSONObject();
                dataRef.put("numTransaccion", r.getNumTransaccion());
                dataRef.put("importe", r.getImporte());
                dataRef.put("claveProducto", r.getClaveProducto());
                dataRef.put("referencia1", r.getReferencia1());
                dataRef.put("referencia2", r.getReferencia2());
                dataRef.put("referencia3", r.getReferencia3());

                refArray.put(dataRef);
            }

            // Pone list array -> referencia
            body.put("referencia", refArray);

        } catch (JSONException e) {
            // After a JSONException the method still returns the partly built body.
            e.printStackTrace();
        }

        return body.toString();

    }

    public RestRequest() {
        // Timestamps are taken at construction, so one instance reused later still carries its
        // creation time. GMT-5 is a fixed offset with no daylight-saving shift.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT-5"));
        // In a "dd/MM/yyyy HH:mm:ss" string, characters 0–9 are the date and character 10 is the
        // space. Characters 11–18 are the time, so the substrings give "dd/MM/yyyy" and
        // "HH:mm:ss".
        this.fecha_pos = dateFormat.format(new Date()).substring(0,10);
        this.hora_pos = dateFormat.format(new Date()).substring(11,19);

        // Epoch milliseconds as a decimal string. It does not depend on the GMT-5 zone used above.
        this.time = String.valueOf(System.currentTimeMillis());
    }
}
