package app.disposicion;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.InputValidator;
import app.ticket.RequestSigner;
import app.ticket.SessionStore;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import mx.com.calvanex.mtcapp.data.model.disposicion.AltaClabeRequest;
import mx.com.calvanex.mtcapp.data.model.disposicion.AltaClabeResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.DisposicionSaldoRequest;
import mx.com.calvanex.mtcapp.data.model.disposicion.DisposicionSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.disposicion.EntidadesBanco;
import mx.com.calvanex.mtcapp.data.model.disposicion.ListadoClabesResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Balance withdrawal: bank catalogue, balance, the cashier's registered accounts, account
 * registration and the payment order. Requests run on the IO scheduler and report to the view on
 * the main thread; request bodies are signed with RequestSigner and the login code travels as a
 * Bearer token.
 */
public class DisposicionSaldoPresenter {

    private static final String TIMEOUT_MESSAGE = "Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.";

    private final DisposicionSaldoView view;
    private final Configuracion config;
    private final ApiService api;
    private final SessionStore storage;
    private final InputValidator validator = new InputValidator();

    public DisposicionSaldoPresenter(DisposicionSaldoView view) {
        this.view = view;
        // The view's application context must be the Configuracion application.
        this.config = (Configuracion) view.getAppContext();
        this.api = ApiClient.getInstance().getService();
        this.storage = new SessionStore(view.getAppContext());
    }

    public Context getContext() {
        return view.getAppContext();
    }

    /**
     * Bank catalogue; a failed request reports null, which the view turns into an empty list.
     */
    public void obtenerEntidades() {
        api.getBankList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        view.onEntidades((EntidadesBanco) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.onEntidades(null);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Balance of the chain and store in the startup data; a failed request reports null.
     */
    public void obtenerSaldo() {
        try {
            JSONObject json = new JSONObject();
            json.put("appID", config.getAppId());
            json.put("idCadena", obtenerDatos().getIdCadena());
            json.put("idEstablecimiento", obtenerDatos().getIdTienda());
            api.getBalance(RequestSigner.signShort(json.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            view.onSaldo((SaldoResponse) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.onSaldo(null);
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e) {
            view.onSaldo(null);
        }
    }

    /**
     * Accounts registered by the cashier, for the account list.
     */
    public void obtenerListadoClabes(int idCajero) {
        listarClabes(idCajero, false);
    }

    /**
     * Accounts registered by the cashier, for the withdrawal selector.
     */
    public void obtenerClabesDisposicion(int idCajero) {
        listarClabes(idCajero, true);
    }

    private void listarClabes(int idCajero, boolean paraDisposicion) {
        try {
            JSONObject json = new JSONObject();
            json.put("appID", config.getAppId());
            json.put("idCadena", obtenerDatos().getIdCadena());
            json.put("idCajero", idCajero);
            api.listClabes(RequestSigner.signShort(json.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            view.dismissProgress();
                            entregarListado((ListadoClabesResponse) o, paraDisposicion);
                        }

                        @Override
                        public void onError(Throwable e) {
                            view.dismissProgress();
                            entregarListado(null, paraDisposicion);
                        }

                        @Override
                        public void onComplete() {
                            view.dismissProgress();
                        }
                    });
        } catch (Exception e) {
            view.dismissProgress();
            entregarListado(null, paraDisposicion);
        }
    }

    private void entregarListado(ListadoClabesResponse response, boolean paraDisposicion) {
        if (paraDisposicion) {
            view.onClabesListado(response);
        } else {
            view.onListadoClabes(response);
        }
    }

    /**
     * The withdrawal fee is the STP cost in the startup data; 0 when it is missing.
     */
    public void obtenerComision() {
        float costo = 0;
        try {
            costo = config.getStartUpData().getParametros().getExtra().getStp().getCosto();
        } catch (Exception ignored) {
        }
        view.onComision(costo);
    }

    /**
     * Registers an account. The two receipt images go as the file fields; the signed body carries
     * the rest of the request.
     */
    public void altaClabe(AltaClabeRequest request, String codigo) {
        try {
            AltaClabeResponse timeout = new AltaClabeResponse();
            timeout.setCodigoRespuesta(-4000);
            timeout.setMensajeRespuesta(TIMEOUT_MESSAGE);
            Gson gson = new Gson();
            JsonObject body = gson.toJsonTree(request).getAsJsonObject();
            body.remove("file1");
            body.remove("file2");
            api.createClabe(RequestSigner.signShort(body.toString()), "Bearer " + codigo,
                            request.getFile1(), request.getFile2())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(alView(view::onAltaClabe, timeout));
        } catch (Exception e) {
            view.dismissProgress();
            view.onAltaClabe(null);
        }
    }

    /**
     * Sends the payment order to the selected account.
     */
    public void disponerSaldo(DisposicionSaldoRequest request, String codigo) {
        try {
            DisposicionSaldoResponse timeout = new DisposicionSaldoResponse();
            timeout.setCodigoRespuesta(-4000);
            timeout.setMensajeRespuesta(TIMEOUT_MESSAGE);
            api.sendPaymentOrder(RequestSigner.signShort(new Gson().toJson(request)), "Bearer " + codigo)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(alView(view::onDisposicionResponse, timeout));
        } catch (Exception e) {
            view.dismissProgress();
            view.onDisposicionResponse(null);
        }
    }

    private interface Entrega<T> {
        void entregar(T respuesta);
    }

    /**
     * Closes the progress and hands the answer to the view; a timeout hands over the given timeout
     * answer, any other failure null.
     */
    private <T> Observer alView(Entrega<T> entrega, T timeout) {
        return new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                view.dismissProgress();
                entrega.entregar((T) o);
            }

            @Override
            public void onError(Throwable e) {
                view.dismissProgress();
                entrega.entregar(e instanceof SocketTimeoutException || e instanceof TimeoutException ? timeout : null);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /**
     * Next transaction number for the ticket; the stored counter advances with it.
     */
    public int obtenerFolio() {
        int folio = storage.getTransactionCounter() + 1;
        storage.setTransactionCounter(folio);
        return folio;
    }

    public Datos obtenerDatos() {
        return config.getStartUpData().getParametros().getDatos();
    }

    /**
     * True for a positive decimal amount.
     */
    public boolean validarFormatoMonto(String monto) {
        return validator.isPositiveDecimal(monto);
    }

    /**
     * True when the amount fits the balance and is larger than the fee it pays.
     */
    public boolean validarMonto(String monto, Double saldo, float comision) {
        try {
            double cantidad = Double.parseDouble(monto);
            return saldo != null && cantidad <= saldo && cantidad - comision > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
