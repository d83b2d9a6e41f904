/*
 * Runs the balance and credit-payment API calls of ApiClient's service on an I/O thread. Results
 * are delivered on the Android main thread through PaymentCallback. Balance replies are filtered
 * before display. Payment errors become results, with timeouts turned into a synthetic response.
 * Start-up data is parsed from the JSON held by SessionStore, and the context comes from the
 * callback.
 */
package app.payment;

import android.content.Context;

import com.google.gson.Gson;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import app.api.ApiClient;
import app.api.ApiService;
import io.reactivex.schedulers.Schedulers;
import app.ticket.SessionStore;

import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import mx.com.calvanex.mtcapp.data.model.credito.CreditoMTCResponse;
import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class PaymentRemoteDataSource implements PaymentDataSource {
    private Configuracion configuration;
    private PaymentCallback callback;
    private ApiService apiService;
    private SessionStore storage;


    public PaymentRemoteDataSource(PaymentCallback callback) {
        this.callback = callback;
        // The application context obtained through the callback chain must be a Configuracion, or
        // this cast throws.
        this.configuration = (Configuracion) getContext();
        this.apiService = ApiClient.getInstance().getService();
        this.storage = new SessionStore(getContext());
    }

    @Override
    public void loadBalance(String ivCipher) {
        try {
            // subscribeOn keeps the network call off the main thread. observeOn brings the
            // callbacks back to it so the fragment can touch its views.
            apiService.getBalance(ivCipher)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(x -> x)
                    .subscribe(new Observer() {
                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Exceptions thrown by the callback are swallowed so they do not
                            // escape the error path.
                            try {
                                callback.showBalanceError();
                            } catch (Exception ignore) {

                            }
                        }

                        public void handleResponse(SaldoResponse saldoResponse) {
                            // A null reply, or a NaN saldo or credito, is replaced by an empty
                            // SaldoResponse. showBalance then formats whatever that holds, and its
                            // catch turns a failure into an error dialog.
                            if (saldoResponse != null && !saldoResponse.getCredito().isNaN() && !saldoResponse.getSaldo().isNaN()) {
                                callback.showBalance(saldoResponse);
                            } else {
                                callback.showBalance(new SaldoResponse());
                            }
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((SaldoResponse) o);
                        }
                    });

        } catch (Exception e) {
            // Only synchronous failures while building or subscribing land here. Asynchronous
            // errors go to onError.
            callback.showError("Ocurrió un error obteniendo el saldo");
        }
    }

    @Override
    public StartUpData getStartUpData() {
        Gson gson = new Gson();
        // Recreates the store when it is missing. This relies on the callback still being able to
        // supply a context.
        if (storage == null)
            storage = new SessionStore(getContext());
        return gson.fromJson(storage.getStartUpJson(), StartUpData.class);
    }
    @Override
    public void payCredit(String ivCipher, String userId) {
        try {
            // The user name from the login is sent with a "Bearer " prefix alongside the signed
            // payload.
            apiService.prepayCredit(ivCipher, "Bearer " + userId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(x -> x)
                    .subscribe(new Observer() {
                        @Override
                        public void onComplete() {
                            // handleResponse has already hidden the dialog. The fragment's
                            // isShowing check makes this second call harmless.
                            callback.hideLoading();
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            callback.hideLoading();
                            // SocketTimeoutException and TimeoutException count as timeouts. Any
                            // other error yields a null result, which the fragment shows as a
                            // generic payment error.
                            if (!(throwable instanceof SocketTimeoutException || throwable instanceof TimeoutException)) {
                                callback.showPaymentResult(null);
                            } else {
                                CreditoMTCResponse response = new CreditoMTCResponse();
                                // The -4000 code marks the timeout case, and its message asks the
                                // user to check the transactions report. The fragment only tests
                                // for code 0, so it shows its failure text.
                                response.setCodigoRespuesta(-4000);
                                response.setMensajeRespuesta("Se agotó el tiempo de respuesta, favor de validar en reporte de transacciones.");
                                callback.showPaymentResult(response);
                            }
                        }

                        public void handleResponse(CreditoMTCResponse response) {
                            callback.hideLoading();
                            callback.showPaymentResult(response);
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((CreditoMTCResponse) o);
                        }
                    });

        } catch (Exception e) {
            callback.showError("No se pudo realizar el pago");
        }
    }

    /**
     * Resolves through the presenter to the fragment's application context. It therefore fails
     * while the fragment has no activity.
     */
    public Context getContext() {
        return callback.getAppContext();
    }
}
