/*
 * Lists what the recharge flow needs from its data source: countries, user data, an attempt
 * counter, the comisionista flag and a way to submit a signed recharge.
 */
package app.recharge.flow;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface RechargeDataSource {
    List getCountries();
    void submitRecharge(String signedRequest, String token);
    Datos getUserData();
    int getAttemptCount();
    void incrementAttemptCount();
    String getComisionista();
}
