/*
 * Serves the card-payment presenter by reading startup parameters and session values from
 * SessionStore and by sending the payment record to the API. Startup data is parsed again from
 * stored JSON on each call, so getDatos, getAccessToken and getComisionista each re-read storage.
 * The context comes from the presenter, so the presenter must already supply one when this is
 * constructed.
 */
package app.tpv;

import android.content.Context;

import com.google.gson.Gson;

import mx.com.calvanex.mtcapp.data.model.restrequest.RestRequest;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TpvPaymentRepository implements SessionDataSource
{

    private SessionPresenter contextProvider;
    private Configuracion configuracion;
    private ApiService apiService;
    private SessionStore preferences;

    public TpvPaymentRepository(SessionPresenter provider) {
        this.contextProvider = provider;
        // The application context is cast to Configuracion, so the application must be of that
        // type or this throws.
        this.configuracion = (Configuracion)this.getContext();
        this.apiService = ApiClient.getInstance().getService();
        this.preferences = new SessionStore(this.getContext());
    }

    @Override
    public void submitCode(String referenceData, final String token) {
        try {
            // The call runs on an IO thread and delivers on the main thread. A reply is passed to
            // the presenter's sendRequest. Completion or error closes the progress dialog, and an
            // error also shows a message.
            this.apiService.sendBpTransaction(referenceData, "Bearer " + token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).map(response -> response).subscribe(new Observer<RestRequest>() {
                @Override
                public void onSubscribe(final Disposable d) {
                }

                @Override
                public void onNext(final RestRequest responseData) {
                    handleRequest(responseData);
                }

                public void handleRequest(final RestRequest responseData) {
                    TpvPaymentRepository.this.contextProvider.sendRequest(responseData);
                }

                @Override
                public void onError(final Throwable e) {
                    TpvPaymentRepository.this.contextProvider.hideProgress();
                    TpvPaymentRepository.this.contextProvider.showMessage("Ocurrió un error con la transacción");
                }

                @Override
                public void onComplete() {
                    TpvPaymentRepository.this.contextProvider.hideProgress();
                }
            });
        }
        catch (Exception e) {
            this.contextProvider.hideProgress();
            this.contextProvider.showMessage("Ocurrió un error con la transacción");
        }
    }

    /**
     * Re-creates the store if it is missing, then parses the stored JSON; a null parse result
     * makes the getters below throw NullPointerException.
     */
    public StartUpData getStartUpData() {
        Gson gson = new Gson();
        if (this.preferences == null) {
            this.preferences = new SessionStore(this.getContext());
        }
        return gson.fromJson(this.preferences.getStartUpJson(), StartUpData.class);
    }
    @Override
    public String getPhone() {
        return preferences.getPhone();
    }
    @Override
    public String getDefaultCode() {
        return preferences.getDefaultCode();
    }

    @Override
    public Datos getDatos() {
        return this.getStartUpData().getParametros().getDatos();
    }
    @Override
    public String getAccessToken() {
        return this.getStartUpData().getParametros().getBpCuenta().getToken();
    }

    @Override
    public void setSessionCode(String sessionCode) {
        preferences.setSessionCode(sessionCode);
    }

    @Override
    public void setAccessToken(String accessToken) {
        preferences.setAccessToken(accessToken);
    }

    @Override
    public void setUserName(String username) {
        preferences.setUserName(username);
    }

    @Override
    public String getComisionista() {
        return getStartUpData().getParametros().getDatos().getComisionista();
    }

    @Override
    public String getSessionCode() {
        return preferences.getSessionCode();
    }

    @Override
    public int getAttempts() {
        return preferences.getAttempts();
    }

    /**
     * Advances the stored attempt count by one, for example from 4 to 5; nothing else is cleared
     * here.
     */
    @Override
    public void clear() {
        preferences.setAttempts(getAttempts() + 1);
    }

    public Context getContext() {
        return this.contextProvider.getAppContext();
    }


}
