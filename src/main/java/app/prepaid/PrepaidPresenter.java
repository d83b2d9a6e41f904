package app.prepaid;

import app.favorites.FavoriteItem;
import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

/**
 * What the prepaid screen asks of its presenter: the providers, reference checks, the transaction
 * counter, the store data, favourites and the sale itself.
 */
public interface PrepaidPresenter {
    void loadStartupData();
    boolean matchesReferenceRegex(String reference, String regex);
    boolean isInvalidReference(String reference);
    boolean referencesMatch(String reference, String confirmation);
    String getComisionista();
    int getLastTransactionNumber();
    void incrementTransactionNumber();
    Datos getStoreData();
    FavoriteItem findFavorite(String reference, Integer classification, String sku);
    void sendDeposit(RestRequest request, String token);
}
