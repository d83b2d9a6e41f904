package app.payment3;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Data access for charge providers, the stored CLABE, and the charge send, check and save calls.
 */
public interface CobroDataSource {
    List getProveedores();

    Datos getDatos();

    int getCount();

    void refresh();

    String getClabe();

    void saveClabe(String clabe, String idCadena);

    void sendCobro(String subscriptionKey, String authorization);

    void consultarCobro(String subscriptionKey);

    void saveCobroRequest(String subscriptionKey, String authorization);
}
