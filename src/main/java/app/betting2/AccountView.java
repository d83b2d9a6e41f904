/*
 * Declares the callbacks a screen implements to receive account and betting results, with one show
 * method for each response type. Alongside the response methods it adds getAppContext, hideLoading
 * and showMessage, which ApuestaView replaces with getContext and hideProgress.
 */
package app.betting2;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosAltaClienteResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosDireccionResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DeportesResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LigasResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LimitesSucursalResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LobbyPreMatchResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;

public interface AccountView {

    Context getAppContext();

    void hideLoading();

    /**
     * A plain text channel for the screen, separate from the typed response callbacks.
     */
    void showMessage(String msg);

    void showLobby(LobbyPreMatchResponse response);

    void showConfirmBet(ConfirmaVentaApuestaResponse response);

    void showLigas(LigasResponse response);

    void showRegistration(DatosAltaClienteResponse response);

    void showBranchLimits(LimitesSucursalResponse response);

    void showBetResult(VentaApuestaResponse response);

    void showGenericResult(GenericOk response);

    /**
     * Receives the address data response, in the same way as the other typed show methods.
     */
    void showAddress(DatosDireccionResponse body);

    void showDeportes(DeportesResponse body);

}
