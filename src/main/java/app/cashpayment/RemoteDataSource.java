package app.cashpayment;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Cash-payment data: providers and store data from the stored startup JSON, the transaction
 * counter, and the three calls, each taking an already-signed request: validateReference checks a
 * reference, payReference pays it, payService pays a direct-amount provider as a service.
 */
public interface RemoteDataSource {
    List getProviderList();
    Datos getDatos();
    int getCounter();
    void incrementCounter();
    void payReference(String request, String token);
    void validateReference(String request);
    void payService(String request, String token);
}
