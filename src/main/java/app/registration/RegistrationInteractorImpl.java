/*
 * Sends the registration screen's signed requests through the shared ApiService and turns the
 * replies into presenter calls. Each request runs on the io scheduler and delivers its callbacks
 * on the Android main thread. In each one, an Observer copies the reply into a local holder in
 * onNext and decides the outcome in onComplete. A credential check stores the cashier id in
 * SessionStore. A terminal check decrypts the startup payload with the key pair the presenter
 * sent, then saves it in Configuracion and as JSON in SessionStore. Establishment registration
 * hands the reply to the presenter before asking it to publish. The presenter must be able to
 * supply a Context at construction time.
 */
package app.registration;

import android.content.Context;
import android.util.Log;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.CryptoHelper;
import app.ticket.SessionStore;

import com.google.gson.Gson;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mx.com.calvanex.mtcapp.data.model.generic.GenericResponse;
import mx.com.calvanex.mtcapp.data.model.login.LoginCadena;
import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;
import mx.com.calvanex.mtcapp.data.model.secure.SecureStartUp;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationInteractorImpl implements RegistrationInteractor {

    /**
     * The application Context cast to Configuracion; it holds the app id, the version name and the
     * decrypted startup data.
     */
    private Configuracion config;
    private SessionStore sessionStore;
    private ApiService service;
    private RegistrationPresenter presenter;

    /**
     * The presenter is stored first because getContext delegates to it. The cast throws
     * ClassCastException unless that Context is a Configuracion.
     */
    public RegistrationInteractorImpl(RegistrationPresenter presenter) {
        this.presenter = presenter;
        config = (Configuracion) getContext();
        sessionStore = new SessionStore(getContext());
        service = ApiClient.getInstance().getService();
    }

    @Override
    public void setLoggedIn() {
        sessionStore.setLoggedIn(true);
    }

    /**
     * The reply is copied into loginCadena in onNext, and onComplete decides the outcome from that
     * copy. So hideLoading runs once on either branch of onComplete.
     */
    @Override
    public void verifyCredentials(String encoded) {
        try {
            // Shared with the callbacks. Its response stays null unless onNext saw a non-null id, and
            // onComplete then reports that no data was found.
            final LoginCadena loginCadena = new LoginCadena();
            // Callbacks run on the main thread so they can reach the presenter and its view. The
            // surrounding catch only sees failures thrown while building the chain; request errors
            // arrive in onError.
            service.registerStore( encoded)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(item -> identityLoginCadena((LoginCadena) item))
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object item) {
                            LoginCadena result = (LoginCadena) item;
                            if (result != null && result.getResponse().getIdCajero() != null) {
                                // A non-numeric id only skips storing the user id. The response is
                                // still kept, and the presenter uses it later.
                                try {
                                    saveUserId(Integer.parseInt(result.getResponse().getIdCajero()));
                                } catch (Exception ex){}
                                loginCadena.setResponse(result.getResponse());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e("Error Verificar", String.valueOf(e.getMessage()));
                            // A failed request ends here instead of in onComplete, so loading must
                            // be hidden here as well.
                            presenter.hideLoading();
                            presenter.showError("Ha ocurrido un error comprobando sus datos.");
                        }

                        @Override
                        public void onComplete() {
                            if (loginCadena.getResponse() != null && !loginCadena.getResponse().getIdCajero().isEmpty()) {
                                // The presenter keeps the reply as the source of its establishment
                                // list and asks the view to show the login data.
                                presenter.setLoginCadena(loginCadena);
                                presenter.hideLoading();
                            } else {
                                presenter.hideLoading();
                                presenter.showError("No se han encontrado datos");
                            }
                        }
                    });
        } catch (Exception ex) {
            presenter.hideLoading();
            presenter.showError("Ha ocurrido un error comprobando sus datos.");
        }
    }

    @Override
    public String getNumber() {
        return sessionStore.getNumber();
    }

    @Override
    public String getVersion() {
        return config.getVersionName();
    }

    @Override
    public String getAppId() {
        return config.getAppId();
    }

    /**
     * Stores the id that RegistrationPresenterImpl.registerEstablishment later reads through
     * getUserId and sends as idUsuario.
     */
    public void saveUserId(int idUsuario) {
        sessionStore.saveUserId(idUsuario);
    }
    /**
     * keys must be the same random key/IV pair that went into the request's Secret field, because
     * decryptStartUpData derives the reply key from it.
     */
    @Override
    public void verifyTerminal(String encoded, CryptoKeyIv keys) {
        try {
            // Holder shared with the callbacks. If parametros is null after onNext, onComplete
            // reports missing terminal data. The same object is handed to Configuracion when
            // decryption succeeds.
            final StartUpData startUp = new StartUpData();
            service.getStartup(encoded)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(item -> identitySecureStartUp((SecureStartUp) item))
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object item) {
                            SecureStartUp secureStartUp = (SecureStartUp) item;
                            if (secureStartUp != null && secureStartUp.getData() != null) {
                                try {
                                    // Any exception from decryption or parsing is caught here and
                                    // treated as missing data, so it never reaches onError.
                                    StartUpData data = decryptStartUpData(secureStartUp, keys);
                                    startUp.setParametros(data.getParametros());
                                    // Configuracion receives the holder itself, so later readers
                                    // see these parametros; the JSON copy in SessionStore is
                                    // written next.
                                    config.setStartUpData(startUp);
                                    saveStartUpData(startUp);
                                } catch (Exception ex) {
                                    startUp.setParametros(null);
                                }
                            } else {
                                startUp.setParametros(null);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            presenter.hideLoading();
                            presenter.showError("Ha ocurrido un error verificando la terminal.");
                        }

                        @Override
                        public void onComplete() {
                            if (startUp.getParametros() != null) {
                                // The status code arrives as text; for example, "1" parses to 1
                                // and selects the success branch.
                                int startupCode = Integer.parseInt(startUp.getParametros().getStatus().getCode());
                                switch (startupCode) {
                                    case 1:
                                        presenter.hideLoading();
                                        // A synthetic reply with code 0 and exito true is exactly
                                        // what the presenter's publishResult counts as success, so
                                        // the view shows a successful result.
                                        GenericResponse response = new GenericResponse();
                                        response.setCodigorespuesta(0L);
                                        response.setExito(true);
                                        presenter.setResponse(response);
                                        presenter.publishResult();
                                        break;
                                    case -1:
                                        presenter.hideLoading();
                                        presenter.showError("La terminal no esta registrada.");
                                        break;
                                    case 0:
                                        presenter.hideLoading();
                                        presenter.showError("Terminal inactiva.");
                                        break;
                                }
                            } else {
                                presenter.hideLoading();
                                presenter.showError("No se han encontrado datos de la terminal.");
                            }
                        }
                    });
        } catch (Exception e) {
            presenter.hideLoading();
            presenter.showError("Ha ocurrido un error verificando la terminal.");
        }
    }


    @Override
    public int getUserId() {
        return sessionStore.getUserId();
    }

    /**
     * Any non-null reply is stored first, and then onComplete calls publishResult, which judges success
     * from it.
     */
    @Override
    public void registerEstablishment(String encoded) {
        try {
            service.registerTerminal(encoded)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(item -> identityResponse((GenericResponse) item))
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onNext(Object item) {
                            GenericResponse genericResponse = (GenericResponse) item;
                            // Loading is hidden as soon as any item arrives, null or not. A null
                            // reply shows an error and leaves the presenter's previously held
                            // response in place.
                            presenter.hideLoading();
                            if (genericResponse != null) {
                                presenter.setResponse(genericResponse);
                            } else {
                                presenter.showError("Ha ocurrido un error registrando su establecimiento.");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            presenter.hideLoading();
                            presenter.showError("Ha ocurrido un error registrando su establecimiento.");
                        }

                        @Override
                        public void onComplete() {
                            presenter.publishResult();
                        }
                    });
        }catch (Exception e){
            presenter.hideLoading();
            presenter.showError("Ha ocurrido un error comprobando sus datos.");
        }
    }

    /**
     * Identity mappers for map. The lambdas' casts throw ClassCastException inside the chain if the
     * item has another type.
     */
    private static SecureStartUp identitySecureStartUp(SecureStartUp secureStartUp) {
        return secureStartUp;
    }

    private static GenericResponse identityResponse(GenericResponse response) {
        return response;
    }

    private static LoginCadena identityLoginCadena(LoginCadena loginCadena) {
        return loginCadena;
    }

    /**
     * Delegates to the presenter, which asks its view. It is called during construction, so the
     * presenter must already be able to answer.
     */
    public Context getContext() {
        return presenter.getContext();
    }

    /**
     * Serializes the startup data with Gson and stores the JSON string. A failure is swallowed, so
     * the Configuracion copy can exist without a stored one.
     */
    public void saveStartUpData(StartUpData restStartUp) {
        try {
            Gson gson = new Gson();
            String startUpJson = gson.toJson(restStartUp);
            sessionStore.saveStartUpJson(startUpJson);
        } catch (Exception ex) { }
    }

    /**
     * The random pair is first passed through deriveKeys to get the key and IV that open data. The
     * result of the second decryption is parsed with Gson into StartUpData.
     */
    public StartUpData decryptStartUpData(SecureStartUp data, CryptoKeyIv keys) {
        String decrypted;
        try {
            CryptoHelper cryptoHelper = new CryptoHelper();
            CryptoKeyIv derivedKeys = cryptoHelper.deriveKeys(keys.getKey(), keys.getIv());
            // The first payload holds the key and IV for the second one
            decrypted = cryptoHelper.decrypt(data.getData(), derivedKeys.getKey(), derivedKeys.getIv());
            JSONObject decryptedObject = new JSONObject(decrypted);
            Gson gson = new Gson();
            decrypted = cryptoHelper.decrypt(data.getValue(), String.valueOf(decryptedObject.get("Key")), String.valueOf(decryptedObject.get("Iv")));
            return gson.fromJson(decrypted, StartUpData.class);
        } catch (JSONException jsonException) {
            return new StartUpData();
        }
    }
}
