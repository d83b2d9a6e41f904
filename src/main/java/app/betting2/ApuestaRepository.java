/*
 * Defines the data operations a betting presenter needs: cached startup values, an attempt
 * counter, and load methods that return nothing and report results through view callbacks rather
 * than return values.
 */
package app.betting2;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface ApuestaRepository {

    Apuesteria getApuesteria();

    Datos getDatos();

    int getAttempts();

    void incrementAttempts();

    String getToken();

    void loadBranchLimits(String idSucursal);

    void confirmBet(String params);

    void loadLobby(String params);

    void loadSports(String params);

    void loadLeagues(String params);

    void registerClient(String params);

    void placeBet(String params, String token);

    void loadGenericResult(String params, String token);

    void loadAddress(String params);

}
