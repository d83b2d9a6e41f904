/*
 * Checks the stored terminal against the startup endpoint and reports one status number to the
 * presenter. Status 1 means the reply's code is 1. Status 2 covers timeouts, HTTP and SSL
 * handshake errors. Status 3 covers any other code, a missing reply, or a reply whose decryption
 * throws. The reply is decrypted with the key pair the presenter generated, then kept in
 * Configuracion and as JSON in SessionStore. The storage field is created only by
 * isTerminalStored, so that call must come before getNumber, saveTerminalNumber and a verification
 * that completes.
 */
package app.terminal2;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.CryptoHelper;
import app.ticket.SessionStore;

import com.google.gson.Gson;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;
import mx.com.calvanex.mtcapp.data.model.secure.SecureStartUp;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.HttpException;

public class TerminalInteractorImpl implements TerminalInteractor {

    private TerminalPresenter presenter;
    private Configuracion config;
    private ApiService service;
    private SessionStore storage;

    public TerminalInteractorImpl(TerminalPresenter presenter) {
        this.presenter = presenter;
        config = (Configuracion) getContext();
        service = ApiClient.getInstance().getService();
    }

    @Override
    public String getNumber() {
        return storage.getNumber();
    }

    @Override
    public String getVersion() {
        return config.getVersionName();
    }

    @Override
    public String getAppId() {
        return config.getAppId();
    }

    @Override
    public String getStoreId() {
        // Reads the version from the startup data that verifyTerminal puts in Configuracion. It
        // throws if any link in that chain is null, and the presenter's getTerminalId turns that
        // into -1.
        return config.getStartUpData().getParametros().getAppVersion().getVersion();
    }

    @Override
    public boolean isTerminalStored() {
        // Each call creates a new SessionStore and replaces the previous one.
        storage = new SessionStore(getContext());
        return storage.isTerminalStored();
    }

    @Override
    public void verifyTerminal(String requestData, CryptoKeyIv cryptoKeyIv) {
        // Filled by onNext and read by onComplete. Null parametros means there was no usable reply.
        final StartUpData startUp = new StartUpData();
        // Unlike the registration flow, no loading state is touched; the presenter only hears a
        // status number.
        service.getStartup(requestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(item -> identityStartUp((SecureStartUp) item))
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {}

                    @Override
                    public void onNext(Object item) {
                        SecureStartUp secureStartUp = (SecureStartUp) item;
                        if (secureStartUp != null && secureStartUp.getData() != null) {
                            try {
                                // Decryption and parse failures are caught here, so they end as
                                // status 3 in onComplete rather than in onError.
                                StartUpData data = decryptStartUpData(secureStartUp, cryptoKeyIv);
                                startUp.setParametros(data.getParametros());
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
                        // Only timeouts, SSL handshake failures and HttpException report status 2. Any other
                        // error shows no status at all.
                        if (e instanceof SocketTimeoutException
                                || e instanceof TimeoutException
                                || e instanceof HttpException
                                || e instanceof SSLHandshakeException) {
                            presenter.showStatus(2);
                        }
                    }

                    @Override
                    public void onComplete() {
                        if (startUp.getParametros() != null) {
                            // The code is text; for example, "-1" parses to -1 and, like 0 or any
                            // unlisted value, gives status 3.
                            int startupCode = Integer.parseInt(startUp.getParametros().getStatus().getCode());
                            switch (startupCode) {
                                case 1:
                                    // The registered flag is set on the first successful check and
                                    // left unchanged afterwards.
                                    if (!storage.isRegistered()) {
                                        storage.markRegistered();
                                    }
                                    presenter.showStatus(1);
                                    break;
                                case 0:
                                    presenter.showStatus(3);
                                    break;
                                case -1:
                                    presenter.showStatus(3);
                                    break;
                                default:
                                    presenter.showStatus(3);
                                    break;
                            }
                        } else {
                            presenter.showStatus(3);
                        }
                    }
                });
    }

    @Override
    public void saveTerminalNumber(String timestamp) {
        // The millisecond timestamp from the presenter becomes the terminal number, and the
        // terminal is saved with status 0 and marked active.
        storage.saveTerminalNumber(timestamp);
        storage.setTerminalStatus(0);
        storage.setTerminalActive(true);
    }

    /**
     * Same two-stage decryption as in the registration interactor. A JSONException, or a missing
     * Key or Iv, gives a new StartUpData; other exceptions reach the caller.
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


    private static SecureStartUp identityStartUp(SecureStartUp secureStartUp) {
        return secureStartUp;
    }

    public Context getContext() {
        return presenter.getContext();
    }

    /**
     * A failure to serialize or store is swallowed, leaving only the Configuracion copy.
     */
    public void saveStartUpData(StartUpData restStartUp) {
        try {
            Gson gson = new Gson();
            String startUpJson = gson.toJson(restStartUp);
            storage.saveStartUpJson(startUpJson);
        } catch (Exception ex) { }
    }
}
