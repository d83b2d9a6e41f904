package app.contract;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Start-up data, stored token, attempt counter and saved credentials.
 */
public interface PaymentDataSource {

    Datos getData();

    void saveToken(String response);

    String getToken();

    int getAttempts();

    void incrementAttempts();

    void saveCredentials(String usr, String pwd);

}
