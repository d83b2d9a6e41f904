/*
 * Data contract behind the request presenter: signed API calls with results delivered later, plus
 * reads of startup data and the retry count.
 */
package app.request;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface RequestSource {
    List getPromotions();

    void fetchDnInfo(String dato);

    Datos getDatos();

    int getRetryCount();

    void incrementAttempts();

    void sendRestRequest(String req, String token);

    void sendRestUpdate(String req, String token);

    List fetchCarousels(String number);
}
