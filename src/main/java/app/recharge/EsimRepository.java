package app.recharge;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * eSIM data: the providers and store data from the startup JSON, the transaction counter and the
 * purchase request, which takes an already-signed body.
 */
public interface EsimRepository {
    void enviarCompra(String reqBody, String token);
    List getCajeros();
    Datos getDatos();
    int getConsecutivo();
    void incrementarConsecutivo();
}
