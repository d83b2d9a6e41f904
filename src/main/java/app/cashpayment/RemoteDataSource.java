package app.cashpayment;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Cash-payment data: providers and store data from the stored startup JSON, the transaction
 * counter, and the three calls, each taking an already-signed request: fetchByKey validates a
 * reference, fetchData pays it, fetchAuthorized pays a direct-amount provider as a service.
 */
public interface RemoteDataSource {
    List getProviderList();
    Datos getDatos();
    int getCounter();
    void incrementCounter();
    void fetchData(String request, String token);
    void fetchByKey(String request);
    void fetchAuthorized(String request, String token);
}
