package app.payment3;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Data access for charge providers, the stored CLABE and attempt counter, and the CoDi and SPEI
 * charge, charge query and CLABE registration calls.
 */
public interface CobroDataSource {
    List getProveedores();

    Datos getDatos();

    int getAttempts();

    void incrementAttempts();

    String getClabe();

    void requestCodiCharge(String signedRequest, String token);

    void queryCharge(String signedRequest, String token);

    void registerClabe(String signedRequest);

    void requestSpeiCharge(String signedRequest, String token);
}
