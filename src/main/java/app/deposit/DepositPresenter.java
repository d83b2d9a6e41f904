/*
 * Runs the deposit screen's network calls and keeps its startup data. Each call from ApiService
 * runs on an IO thread and is observed on the Android main thread. Its result goes through a raw
 * Observer whose onNext casts the value and hands it to a typed handler that talks to the
 * DepositView. Startup data is held twice, as the in-memory copy in Configuracion and as JSON in
 * SessionStore. Some methods read one copy and some the other, and registerClabe updates both.
 */
package app.deposit;

import android.content.Context;

import com.google.gson.Gson;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import io.reactivex.Observer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.R;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoRechazado;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaCuentaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class DepositPresenter {

    private final Configuracion config;
    private final DepositView view;
    private final ApiService api;
    private SessionStore storage;

    /**
     * view is assigned first because getContext reads it; the cast below throws ClassCastException
     * unless the view's Context is a Configuracion.
     */
    DepositPresenter(DepositView view) {
        this.view = view;
        this.config = (Configuracion) getContext();
        this.api = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
    }

    /**
     * Identity functions for the map steps below; each response passes through unchanged.
     */
    private static DepositoResponse identityDepositoResponse(DepositoResponse value) {
        return value;
    }

    private static DepositoRechazado identityRechazado(DepositoRechazado value) {
        return value;
    }

    private static List identityList(List value) {
        return value;
    }

    private static AltaCuentaClabeResponse identityAltaCuentaResponse(AltaCuentaClabeResponse value) {
        return value;
    }

    /**
     * Sends the signed CLABE request and, on success, stores the returned account number as the
     * STP account in the startup data.
     */
    public void registerClabe(String clabeXml) {
        final StartUpData updated = new StartUpData();
        api.generateClabeAccount(clabeXml)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(DepositPresenter::identityAltaCuentaResponse)
                .subscribe(new Observer() {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }

            // On an error onClabeRegistered is not reached, and the view shows the error instead.
            @Override
            public void onError(Throwable e) {
                view.showError(config.getString(R.string.error_generico));
            }

            public void onClabeResponse(AltaCuentaClabeResponse response) {
                // The account is written into the stored copy, then its parametros are moved into
                // a fresh StartUpData, which becomes both the in-memory and the persisted copy.
                StartUpData current = DepositPresenter.this.loadStartUpData();
                current.getParametros().getExtra().getCuentaClabe().setCuentaSTP(response.getCuenta());
                updated.setParametros(current.getParametros());
                DepositPresenter.this.config.setStartUpData(updated);
                DepositPresenter.this.saveStartUpData(updated);
                // The view is notified only after saving, because it reads the account back
                // through getAccountNumber, which reloads the persisted JSON.
                view.onClabeRegistered();
            }

            @Override
            public void onNext(Object value) {
                onClabeResponse((AltaCuentaClabeResponse) value);
            }
        });
    }

    /**
     * Reads the persisted JSON, not Configuracion; a null parametros or an empty STP account
     * yields an empty string.
     */
    public String getAccountNumber() {
        StartUpData source = this.loadStartUpData();

        if (source.getParametros() == null || source.getParametros().getExtra().getCuentaClabe().getCuentaSTP().isEmpty()) {
            return "";
        }

        return source.getParametros().getExtra().getCuentaClabe().getCuentaSTP();
    }

    /**
     * Uses the in-memory copy in Configuracion, unlike getDatos and getAccountNumber, which reload
     * the persisted JSON.
     */
    public void showAccounts() {
        view.showAccounts(config.getStartUpData().getParametros().getBancos().getCuentas());
    }

    public Datos getDatos() {
        return this.loadStartUpData().getParametros().getDatos();
    }

    /**
     * Asks the server for a rejected deposit for this app id and terminal; a null result shows
     * nothing and a failed request is ignored.
     */
    public void checkRejectedDeposit() {
        try {
            StartUpData source = this.loadStartUpData();
            api.getRejectedDeposit(config.getAppId(), source.getParametros().getDatos().getIdTerminal())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(DepositPresenter::identityRechazado).subscribe(new Observer() {
                @Override
                public void onComplete() {

                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onError(Throwable e) {

                }

                public void onRejected(DepositoRechazado value) {
                    if (value != null) {
                        view.showRejectedDeposit(value);
                    }

                }

                @Override
                public void onNext(Object value) {
                    onRejected((DepositoRechazado) value);
                }
            });
        } catch (Exception e) {
            // Reached only when building the request throws, for example when the stored startup
            // data cannot be read; the view then receives null.
            view.showRejectedDeposit(null);
        }
    }

    /**
     * Lists transactions since startDate, using getIdCadena from the in-memory startup data as the
     * account number.
     */
    public void fetchTransactions(String startDate) {
        try {
            String appId = config.getAppId();
            String accountNumber = config.getStartUpData().getParametros().getDatos().getIdCadena();
            api.listReleases(appId, accountNumber, startDate)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(DepositPresenter::identityList)
                    .subscribe(new Observer() {
                        // Progress is hidden when the stream completes or fails, not when the list
                        // arrives in onNext.
                        @Override
                        public void onComplete() {
                            view.hideProgress();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideProgress();
                            view.showError("Ocurrió un error buscando sus transacciones");
                        }

                        public void onTransactions(List value) {
                            view.showTransactions(value);
                        }

                        @Override
                        public void onNext(Object value) {
                            onTransactions((List) value);
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while building the call, such as missing startup data, with
            // the same message as onError.
            view.hideProgress();
            view.showError("Ocurrió un error buscando sus transacciones");
        }
    }

    public List getAccountTypes() {
        return config.getStartUpData().getParametros().getFichas().getFicha();
    }

    public void showPendingDeposits() {
        view.showDeposits(config.getStartUpData().getParametros().getTipos().getTipo());
    }

    public List getAccountList() {
        return config.getStartUpData().getParametros().getBancos().getCuentas();
    }

    /**
     * Parses the JSON in SessionStore on every call and recreates storage if it is null. Any
     * exception, such as malformed JSON, yields null, so callers that chain getters on the result
     * depend on the stored data being present.
     */
    public StartUpData loadStartUpData() {
        StartUpData startup;

        try {

            Gson gson = new Gson();
            if (storage == null) {
                storage = new SessionStore(getContext());
            }
            startup = gson.fromJson(storage.getStartUpJson(), StartUpData.class);

        } catch (Exception e) {
            startup = null;
        }

        return startup;
    }

    public Context getContext() {
        return view.getContext();
    }

    public String getStoredString() {
        return storage.getStoredValue();
    }

    /**
     * Failures while serializing or storing are swallowed, and the caller is not told that nothing
     * was persisted.
     */
    public void saveStartUpData(StartUpData updated) {
        try {
            String json = new Gson().toJson(updated);
            storage.saveStartUpJson(json);
        } catch (Exception e) {
        }
    }

    /**
     * Posts the signed deposit with the token as a bearer credential; for the token abc the value
     * sent is "Bearer abc".
     */
    public void submitDeposit(String requestBody, String appId, String token) {
        try {

            api.submitDeposit(requestBody, appId, "Bearer " + token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(DepositPresenter::identityDepositoResponse)
                    .subscribe(new Observer() {
                        @Override
                        public void onComplete() {
                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable e) {
                            view.hideProgress();
                            // A socket timeout or a java.util.concurrent.TimeoutException gets the
                            // timeout message, and any other error gets the general one.
                            if (e instanceof SocketTimeoutException || e instanceof TimeoutException) {
                                view.showError("T: Se agotó el tiempo de espera.");
                            } else {
                                view.showError("T: Ocurrió un error al realizar su transacción.");
                            }
                        }

                        public void onDepositResponse(DepositoResponse value) {
                            // Progress is hidden here rather than in onComplete; a null response
                            // is reported as an error instead of being shown.
                            view.hideProgress();
                            if (value != null) {
                                view.showDepositResult(value);
                            } else {
                                view.showError("Ocurrió un error al realizar su transacción.");
                            }
                        }

                        @Override
                        public void onNext(Object value) {
                            onDepositResponse((DepositoResponse) value);
                        }
                    });

        } catch (Exception e) {
            // Exceptions thrown while building the call get the same message as a null response.
            view.hideProgress();
            view.showError("Ocurrió un error al realizar su transacción.");
        }
    }

    public void saveToken(String token) {
        // The token is handed to SessionStore as is; submitDeposit receives its token as an
        // argument instead of reading it back.
        storage.storeToken(token);
    }
}
