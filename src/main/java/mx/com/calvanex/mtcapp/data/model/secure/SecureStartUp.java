/*
 * Holds two strings, Data and Value, with getters only; nothing in this class assigns them.
 */
package mx.com.calvanex.mtcapp.data.model.secure;

public class SecureStartUp {
    private String Data;
    private String Value;

    public String getData() {
        return Data;
    }

    public String getValue() {
        return Value;
    }
}
