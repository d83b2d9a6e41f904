/*
 * Describes one client form field (name, description, required flag, length bounds, data type,
 * variable name and notes) and carries the value entered for it. These objects arrive in
 * DatosAltaClienteResponse and can be sent back inside AltaClienteRequest with value filled.
 */
package mx.com.calvanex.mtcapp.data.model.apuesta;

import com.google.gson.annotations.Expose;

public class ListadoCampo {

    @Expose
    private String campo;
    @Expose
    private String descripcion;
    @Expose
    private int obligatorio;
    /**
     * Gson matches keys by field name, so minLenght and maxLenght must keep this exact spelling to
     * be filled.
     */
    @Expose
    private int minLenght;
    @Expose
    private int maxLenght;
    @Expose
    private String tipoDato;
    @Expose
    private String variableName;
    @Expose
    private String observaciones;

    @Expose
    private String value;
    // Generated view ids, kept out of serialization
    @Expose(serialize = false)
    private int genId;
    /**
     * Deserialization stays enabled, so an id present in incoming JSON still overwrites these
     * fields.
     */
    @Expose(serialize = false)
    private int genEditTextId;

    public String getCampo() {return campo;}
    public int getGenEditTextId() {return genEditTextId;}
    public int getGenId() {return genId;}
    public int getMaxLenght() {return maxLenght; }
    public int getMinLenght() {return minLenght; }
    public int getObligatorio() {return obligatorio; }
    public String getTipoDato() {return tipoDato;}
    public String getValue() {return value; }
    public String getVariableName() {return variableName;}
    public void setGenEditTextId(int editTextId) {genEditTextId = editTextId;}
    public void setGenId(int id) {genId = id; }
    public void setValue(String text) {value = text; }
}
