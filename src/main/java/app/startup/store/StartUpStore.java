/*
 * Queries over stored startup data and the session: terms by module id, store name, code and
 * status flags, promotions, and the access token.
 */
package app.startup.store;

import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;

public interface StartUpStore {

    Terminos findTerminos(int idCatalogo);

    boolean hasSavedSession();

    String getStoreName();

    boolean isStoreActive();

    StartUpData getStartUpData();

    boolean hasPromotions();

    String getAccessToken();

    boolean isEstablishmentVerified();

    int getStoreCode();
}
