package app.contract;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Start-up data, stored token, attempt counter and the two signed QR requests (payment query and
 * charge).
 */
public interface PaymentDataSource {

    Datos getData();

    void queryPayment(String signedRequest);

    String getToken();

    int getAttempts();

    void incrementAttempts();

    void generateCharge(String signedRequest, String token);

}
