/*
 * Contract for the session values the payment presenter reads and sets, plus clearing them,
 * submitting a signed body with a reference, and supplying a default code.
 */
package app.tpv;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface SessionDataSource {
    String getComisionista();
    String getSessionCode();
    String getPhone();
    String getAccessToken();
    int getAttempts();
    Datos getDatos();
    void setUserName(String value);
    void setSessionCode(String value);
    void setAccessToken(String value);
    void clear();
    void submitCode(String body, String reference);
    String getDefaultCode();
}
