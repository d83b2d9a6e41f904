/*
 * Builds the JSON request body for recommending a contact. Callers fill the seven string fields
 * through the setters, then call toJson, which writes each field under a key with the same
 * spelling. The @SerializedName marks give Gson those same keys, so the class reads and writes one
 * shape. There is no required order among the setters. Any field left unset is simply absent from
 * the output rather than written as null.
 */
package mx.com.calvanex.mtcapp.data.model.recomienda;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Recomendado {

    /**
     * Each key here must match the literal key used for the same field in toJson. If one is
     * renamed, Gson parsing and the hand-built body diverge.
     */
    @SerializedName("idCadena")
    private String idCadena;
    @SerializedName("contactoBeneficiario")
    private String contactoBeneficiario;
    @SerializedName("contactoRecomendado")
    private String contactoRecomendado;
    @SerializedName("telefono1Recomendado")
    private String telefono1Recomendado;
    @SerializedName("telefono2Recomendado")
    private String telefono2Recomendado;
    @SerializedName("emailRecomendado")
    private String emailRecomendado;
    @SerializedName("mensaje")
    private String mensaje;

    // Setters

    public void setContactoBeneficiario(String contactoBeneficiario) {
        this.contactoBeneficiario = contactoBeneficiario;
    }

    public void setContactoRecomendado(String contactoRecomendado) {
        this.contactoRecomendado = contactoRecomendado;
    }

    public void setEmailRecomendado(String emailRecomendado) {
        this.emailRecomendado = emailRecomendado;
    }

    public void setIdCadena(String idCadena) {
        this.idCadena = idCadena;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public void setTelefono1Recomendado(String telefono1Recomendado) {
        this.telefono1Recomendado = telefono1Recomendado;
    }

    public void setTelefono2Recomendado(String telefono2Recomendado) {
        this.telefono2Recomendado = telefono2Recomendado;
    }

    /**
     * Copies the fields into a fresh JSONObject on every call, so later setter calls show up in
     * the next result. JSONObject.put with a null value removes the key. For example, if only
     * idCadena and mensaje were set, the output has just those two keys.
     */
    public String toJson() {
        JSONObject requestBody = new JSONObject();
        JSONArray productos = new JSONArray();

        try {
            // Raíz
            requestBody.put("idCadena", idCadena);
            requestBody.put("contactoBeneficiario", contactoBeneficiario);
            requestBody.put("contactoRecomendado", contactoRecomendado);
            requestBody.put("telefono1Recomendado", telefono1Recomendado);
            requestBody.put("telefono2Recomendado", telefono2Recomendado);
            requestBody.put("emailRecomendado", emailRecomendado);
            requestBody.put("mensaje", mensaje);
        } catch (JSONException e) {
            // The exception is only printed. The method still returns the JSON text with whatever
            // keys were added before the failure.
            e.printStackTrace();
        }

        return requestBody.toString();
    }
}
