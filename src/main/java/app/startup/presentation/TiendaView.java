package app.startup.presentation;

import android.content.Context;

import java.util.ArrayList;

import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.tiendavirtual.Ciudad;

/**
 * Screen driven by the presenter. showTiendas and showCiudad receive null after a failed request.
 */
public interface TiendaView {

    void showTiendas(ArrayList items);

    void showCiudad(Ciudad ciudad);

    Context getAppContext();

    void hideProgress();

    void showResult(GenericOk genericOk);

    /** Whether the backend accepted the terms sent with acceptTerms; screens that don't wait for it ignore it. */
    default void showTermsResult(boolean accepted) {
    }

}
