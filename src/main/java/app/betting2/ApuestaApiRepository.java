/*
 * Runs the betting network calls and reads cached startup data for an ApuestaView. Each load
 * method subscribes to an ApiService call on the io scheduler and delivers on the Android main
 * thread, then passes the typed response to one view callback. On a socket or Rx timeout, most
 * methods build a response with code -4000 and a fixed message, and on other errors they pass
 * null. Startup values such as Datos and the token are parsed again from the JSON that
 * SessionStore holds each time they are read. An attempt counter is also kept there.
 */
package app.betting2;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.ticket.SessionStore;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.apuesta.ConfirmaVentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosAltaClienteResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DatosDireccionResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.DeportesResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LigasResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LimitesSucursalResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.LobbyPreMatchResponse;
import mx.com.calvanex.mtcapp.data.model.apuesta.VentaApuestaResponse;
import mx.com.calvanex.mtcapp.data.model.generic.GenericOk;
import mx.com.calvanex.mtcapp.data.model.startup.Apuesteria;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import app.api.ApiClient;
import app.api.ApiService;

/**
 * Every callback goes to the single view given at construction, and that view must tolerate both a
 * null response and a synthesized -4000 response.
 */
public class ApuestaApiRepository implements ApuestaRepository {

    private ApuestaView view;
    private Configuracion config;
    private ApiService api;
    private SessionStore prefs;

    /**
     * The view is assigned first because getContext reads it. The cast on the next line requires
     * that the view's context be a Configuracion instance, otherwise construction throws
     * ClassCastException.
     */
    public ApuestaApiRepository(ApuestaView view) {
        this.view = view;
        this.config = (Configuracion) getContext();
        this.api = ApiClient.getInstance().getService();
        this.prefs = new SessionStore(getContext());
    }

    /**
     * These to* helpers return their argument unchanged. The real work is the cast inside each map
     * lambda: if the API emits another type, the ClassCastException thrown in map reaches onError
     * as a non-timeout error, so the view receives null.
     */
    private static DeportesResponse toDeportes(DeportesResponse result) {
        return result;
    }

    private static DatosDireccionResponse toDatosDireccion(DatosDireccionResponse result) {
        return result;
    }

    private static LigasResponse toLigas(LigasResponse result) {
        return result;
    }

    private static LimitesSucursalResponse toLimitesSucursal(LimitesSucursalResponse result) {
        return result;
    }

    private static LobbyPreMatchResponse toLobbyPreMatch(LobbyPreMatchResponse result) {
        return result;
    }

    private static GenericOk toGenericOk(GenericOk result) {
        return result;
    }

    private static VentaApuestaResponse toVentaApuesta(VentaApuestaResponse result) {
        return result;
    }

    private static ConfirmaVentaApuestaResponse toConfirmaVenta(ConfirmaVentaApuestaResponse result) {
        return result;
    }

    private static DatosAltaClienteResponse toDatosAltaCliente(DatosAltaClienteResponse result) {
        return result;
    }

    public Context getContext() {
        return view.getContext();
    }

    @Override
    public Apuesteria getApuesteria() {
        // The stored JSON is parsed on every call, so a value saved to SessionStore later is seen
        // on the next read.
        Apuesteria apuesteria = getStartUpData().getParametros().getApuesteria();
        return apuesteria;
    }

    @Override
    public Datos getDatos() {
        Datos datos = getStartUpData().getParametros().getDatos();
        return datos;
    }

    @Override
    public int getAttempts() {
        return prefs.getAttemptCount();
    }

    @Override
    public void incrementAttempts() {
        // This is a read-modify-write through SessionStore, so a stored count of 2 becomes 3.
        int next = getAttempts() + 1;
        prefs.setAttemptCount(next);
    }

    @Override
    public String getToken() {
        // The token returned here is the comisionista value from the cached startup Datos.
        Datos datos = getStartUpData().getParametros().getDatos();
        String token = datos.getComisionista();
        return token;
    }

    @Override
    public void loadBranchLimits(String idSucursal) {
        // On success, progress is hidden and the limits are shown; onComplete here does nothing
        // further.
        api.getBranchLimits(idSucursal).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> toLimitesSucursal((LimitesSucursalResponse) data))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object result) {
                        LimitesSucursalResponse res = (LimitesSucursalResponse) result;
                        view.hideProgress();
                        view.showBranchLimits(res);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        // Both the java.net and java.util.concurrent timeout types map to the
                        // -4000 response; any other failure yields null, so the view can tell
                        // timeouts from other failures.
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            LimitesSucursalResponse restResponse = new LimitesSucursalResponse();
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta");
                            restResponse.setCodigoRespuesta(-4000);
                            view.showBranchLimits(restResponse);
                        } else {
                            view.showBranchLimits(null);
                        }
                    }
                    @Override
                    public void onComplete() {}
                });
    }

    @Override
    public void confirmBet(String params) {
        // This call and registerClient and placeBet use a longer timeout message that sends the
        // user to the transaction report, since the server may have processed the request.
        api.confirmBet(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> toConfirmaVenta((ConfirmaVentaApuestaResponse) result))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object data) {
                        ConfirmaVentaApuestaResponse result = (ConfirmaVentaApuestaResponse) data;
                        view.hideProgress();
                        view.showConfirmBet(result);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            ConfirmaVentaApuestaResponse restResponse = new ConfirmaVentaApuestaResponse();
                            restResponse.setCodigoRespuesta(-4000);
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            view.showConfirmBet(restResponse);
                        } else {
                            view.showConfirmBet(null);
                        }
                    }
                    @Override
                    public void onComplete() {
                        // hideProgress runs again after onNext already called it, so on success
                        // the view sees it twice and its implementation must allow repeated calls.
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void loadLobby(String params) {
        // The lobby follows the same pattern: the typed result on success, -4000 on timeout and
        // null on other errors, with progress hidden again at completion.
        api.getPreMatchLobby(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> toLobbyPreMatch((LobbyPreMatchResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object obj) {
                        LobbyPreMatchResponse result = (LobbyPreMatchResponse) obj;
                        view.hideProgress();
                        view.showLobby(result);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            LobbyPreMatchResponse restResponse = new LobbyPreMatchResponse();
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta");
                            restResponse.setCodigoRespuesta(-4000);
                            view.showLobby(restResponse);
                        } else {
                            view.showLobby(null);
                        }
                    }
                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void loadSports(String params) {
        // As in loadBranchLimits, onComplete is empty, so progress is hidden only in onNext or
        // onError.
        api.getSports(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> toDeportes((DeportesResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object obj) {
                        DeportesResponse result = (DeportesResponse) obj;
                        view.hideProgress();
                        view.showDeportes(result);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            DeportesResponse restResponse = new DeportesResponse();
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta");
                            restResponse.setCodigoRespuesta(-4000);
                            view.showDeportes(restResponse);
                        } else {
                            view.showDeportes(null);
                        }
                    }
                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void loadLeagues(String params) {
        // The leagues request hides progress both in onNext and in onComplete.
        api.getLeagues(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> toLigas((LigasResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object obj) {
                        LigasResponse result = (LigasResponse) obj;
                        view.hideProgress();
                        view.showLigas(result);
                    }
                    // Failures are reported through the leagues callback.
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            // A LigasResponse is built here, so showLigas receives a -4000
                            // response on timeout and null on other failures.
                            LigasResponse restResponse = new LigasResponse();
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta");
                            restResponse.setCodigoRespuesta(-4000);
                            view.showLigas(restResponse);
                        } else {
                            view.showLigas(null);
                        }
                    }
                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void registerClient(String params) {
        // The response passes to showRegistration, and a timeout gets the same transaction-report
        // message as confirmBet.
        api.getClientRegistrationData(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(data -> toDatosAltaCliente((DatosAltaClienteResponse) data))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object result) {
                        DatosAltaClienteResponse res = (DatosAltaClienteResponse) result;
                        view.hideProgress();
                        view.showRegistration(res);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            DatosAltaClienteResponse restResponse = new DatosAltaClienteResponse();
                            restResponse.setCodigoRespuesta(-4000);
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            view.showRegistration(restResponse);
                        } else {
                            view.showRegistration(null);
                        }
                    }
                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void placeBet(String params, String token) {
        // The token goes as a second argument with a Bearer prefix, so a token abc is sent as
        // "Bearer abc". Params are passed as given.
        api.placeBet(params, "Bearer " + token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> toVentaApuesta((VentaApuestaResponse) result))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object result) {
                        VentaApuestaResponse res = (VentaApuestaResponse) result;
                        view.hideProgress();
                        view.showBetResult(res);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        view.hideProgress();
                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException) {
                            VentaApuestaResponse restResponse = new VentaApuestaResponse();
                            restResponse.setCodigoRespuesta(-4000);
                            restResponse.setMensajeRespuesta("Se agot\u00f3 el tiempo de respuesta, favor de validar en reporte de transacciones.");
                            view.showBetResult(restResponse);
                        } else {
                            view.showBetResult(null);
                        }
                    }
                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void loadGenericResult(String params, String token) {
        // The call is api.registerBettingClient with a Bearer-prefixed token, and its result goes
        // to showGenericResult.
        api.registerBettingClient(params, "Bearer " + token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> toGenericOk((GenericOk) result))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object result) {
                        GenericOk res = (GenericOk) result;
                        view.hideProgress();
                        view.showGenericResult(res);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // Unlike most load methods, this one has no timeout branch: every error,
                        // including a timeout, reaches the view as null.
                        view.hideProgress();
                        view.showGenericResult(null);
                    }
                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    @Override
    public void loadAddress(String params) {
        api.getAddressData(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(response -> toDatosDireccion((DatosDireccionResponse) response))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(Object result) {
                        DatosDireccionResponse res = (DatosDireccionResponse) result;
                        view.hideProgress();
                        view.showAddress(res);
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        // Address failures are also not split by type, so a timeout and a server
                        // error both show as null.
                        view.hideProgress();
                        view.showAddress(null);
                    }
                    @Override
                    public void onComplete() {
                        view.hideProgress();
                    }
                });
    }

    public StartUpData getStartUpData() {
        // A new Gson is made on each call. prefs is recreated if it is null, so this method can
        // run even if the field was cleared.
        Gson gson = new Gson();
        if (prefs == null) {
            prefs = new SessionStore(getContext());
        }
        // The string SessionStore holds is parsed as StartUpData. Gson returns null for a null
        // input string, so callers that chain getParametros depend on startup JSON having been
        // stored.
        StartUpData res = gson.fromJson(prefs.getStoredJson(), StartUpData.class);
        return res;
    }
}
