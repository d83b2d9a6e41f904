/*
 * Backs the transfer presenter. It fetches the balance and posts transfers through RxJava, running
 * on the IO scheduler and delivering on the main thread, and reports every outcome through the
 * presenter. It reads the chain name and credit limit from the Configuracion startup data. It
 * keeps the transaction counter in SessionStore.
 */
package app.transfer;

import android.content.Context;

import app.api.ApiClient;
import app.api.ApiService;
import app.ticket.SessionStore;

import io.reactivex.Observer;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.traspasosaldo.TraspasoResponse;
import mx.com.calvanex.mtcapp.utils.Configuracion;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class TransferModelImpl implements TransferModel {

    private Configuracion config;
    private TransferPresenter presenter;
    private ApiService api;
    private SessionStore storage;

    /**
     * getContext goes through the presenter to its view, so the presenter must already have its
     * view set; TransferPresenterImpl assigns it before creating this object.
     */
    public TransferModelImpl(TransferPresenter presenter) {
        this.presenter = presenter;
        config = (Configuracion) getContext();
        storage = new SessionStore(getContext());
        api = ApiClient.getInstance().getService();
    }

    @Override
    public void fetchBalance(String request){
        // This try covers only exceptions raised while building the request. Errors delivered
        // later reach onError, which shows the same message.
        try {
            // The request is the signed JSON built by the presenter; the identity map leaves each
            // item unchanged.
            api.getBalance(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(saldoResponse -> saldoResponse)
                    .subscribe(new Observer() {
                @Override
                public void onComplete() {
                    presenter.hideProgress();
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onError(Throwable e) {
                    presenter.hideProgress();
                    presenter.showMessage("Ocurrió un error obteniendo el saldo");
                }

                // Null or NaN values are replaced by an empty SaldoResponse. Progress is hidden in
                // onComplete or onError, not here.
                public void onNext(SaldoResponse saldoResponse) {
                    if (saldoResponse == null || saldoResponse.getCredito().isNaN() || saldoResponse.getSaldo().isNaN()) {
                        presenter.showBalance(new SaldoResponse());
                    } else {
                        presenter.showBalance(saldoResponse);
                    }
                }

                @Override
                public void onNext(Object o) {
                    // Items that are not SaldoResponse fail this cast with ClassCastException.
                    onNext((SaldoResponse) o);
                }
            });
        } catch (Exception e) {
            presenter.hideProgress();
            presenter.showMessage("Ocurrió un error obteniendo el saldo");
        }
    }

    @Override
    public String getChainName() {
        return config.getStartUpData().getParametros().getDatos().getNombreTienda();
    }

    @Override
    public Double getCreditLimit() {
        // The limit is stored as text; a non-numeric value throws NumberFormatException to the
        // caller, and the fragment's showBalance catches it.
        return Double.parseDouble(config.getStartUpData().getParametros().getDatos().getLimiteCredito());
    }

    @Override
    public void transferBalance(String request, String token) {
        try {
            // The token is sent as a Bearer authorization value, separate from the signed body.
            api.transferCredit(request, "Bearer " + token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(traspasoResponse -> traspasoResponse)
                    .subscribe(new Observer() {
                @Override
                public void onComplete() {
                    presenter.hideProgress();
                }

                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onError(Throwable e) {
                    presenter.hideProgress();
                    presenter.showMessage("Ocurrió un error realizando el traspaso");
                }

                // Shows the result screen; progress stays up until onComplete runs.
                public void onNext(TraspasoResponse traspasoResponse) {
                    presenter.showTransferResult(traspasoResponse);
                }

                @Override
                public void onNext(Object o) {
                    // Items that are not TraspasoResponse fail this cast with ClassCastException.
                    onNext((TraspasoResponse) o);
                }
            });
        } catch (Exception e) {
            presenter.hideProgress();
            presenter.showMessage("Ocurrió un error realizando el traspaso");
        }
    }

    @Override
    public int getCounter() {
        return storage.getCounter();
    }

    /**
     * Read then write; the fragment takes getCounter() + 1 as the transaction number before
     * calling this, so the stored value ends equal to that number.
     */
    @Override
    public void incrementCounter() {
        storage.setCounter(getCounter() + 1);
    }

    public Context getContext() {
        return this.presenter.getContext();
    }
}
