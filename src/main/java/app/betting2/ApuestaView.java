/*
 * Lists the callbacks that ApuestaApiRepository uses to report results to a screen. Each show
 * method receives either the parsed response, a response with code -4000 on timeout for most
 * calls, or null after another failure, and hideProgress may be called more than once per request.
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

public interface ApuestaView {

    /**
     * The repository also uses this context to build SessionStore, and it must be castable to
     * Configuracion.
     */
    Context getContext();

    void hideProgress();

    void showLobby(LobbyPreMatchResponse lobby);

    void showBranchLimits(LimitesSucursalResponse limitsResponse);

    void showConfirmBet(ConfirmaVentaApuestaResponse betResponse);

    void showLigas(LigasResponse leagues);

    void showRegistration(DatosAltaClienteResponse result);

    void showBetResult(VentaApuestaResponse response);

    void showGenericResult(GenericOk result);

    void showAddress(DatosDireccionResponse responseAddress);

    void showDeportes(DeportesResponse body);

}
