/*
 * Data contract behind the balance presenter: one asynchronous balance load plus synchronous reads
 * of startup configuration and session flags.
 */
package app.balance2;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;

public interface BalanceSource {
    void loadBalance(String dato);

    Terminos findTerminos(int modulo);

    Apuesteria getApuesteria();

    List getCarousels();

    boolean isPreApproved();

    boolean hasCachedData();

    List getPromotions();

    boolean hasDraws();

    boolean isEnabledFlag();

    boolean isNetworkAvailable();
}
