/*
 * Read-only entry point for startup state: session presence, store details, terms lookup, the
 * access token, and the promotion and verification flags.
 */
package app.startup.store;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.data.model.startup.Terminos;

public interface StartUpFacade {

    Context getContext();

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
