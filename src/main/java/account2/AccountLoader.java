/*
 * Gets account data from the startup configuration and the balance from the API, and hands both to
 * an AccountView.
 */
package account2;

import android.content.Context;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import app.api.ApiClient;
import app.api.ApiService;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.utils.Configuracion;

public class AccountLoader {
    private final AccountView view;
    private final Configuracion configuracion;
    private final ApiService balanceService;

    /**
     * The cast needs the view's host context to be a Configuracion, so the view must be usable
     * when this runs.
     */
    AccountLoader(AccountView view) {
        this.view = view;
        configuracion = (Configuracion) getViewContext();
        balanceService = ApiClient.getInstance().getService();
    }

    /**
     * An identity step for map. The balance passes through unchanged.
     */
    private static SaldoResponse passThrough(SaldoResponse balance) {
        return balance;
    }

    public Context getViewContext() {
        return view.getHostContext();
    }

    /**
     * Synchronous: the view receives the data before this returns.
     */
    public void loadAccount() {
        view.showData(configuracion.getStartUpData().getParametros().getDatos());
    }

    /**
     * Failures are silent, both in onError and in the catch. The view hears only about a successful
     * balance, through onNext.
     */
    public void fetchBalance(String body) {
        try {
            // The network call runs on Schedulers.io(), and results arrive on the main thread so
            // showBalance can touch views.
            balanceService.getBalance(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(AccountLoader::passThrough)
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {}
                    @Override
                    public void onSubscribe(Disposable disposable) {}
                    @Override
                    public void onError(Throwable e) {}
                    @Override
                    public void onNext(Object balance) {
                        // The raw Observer types onNext as Object, hence the cast.
                        updateBalance((SaldoResponse) balance);
                    }

                    public void updateBalance(SaldoResponse balance) {
                        view.showBalance(balance);
                    }
                });
        } catch(Exception ignored) {

        }
    }
}
