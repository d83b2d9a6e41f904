package app.recharge2;

import java.util.List;

import app.favorites.FavoriteItem;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * Sends the airtime sale and gives access to the transaction counter, the startup data, the
 * comisionista flag, favorites and providers.
 */
public interface SessionContract {

    int getTransactionCounter();

    void sellAirtime(String signedRequest, String token);

    Datos getStartupData();

    void incrementTransactionCounter();

    FavoriteItem findFavorite(String reference, Integer tab, String extra);

    String getComisionista();

    List getProviders();

}
