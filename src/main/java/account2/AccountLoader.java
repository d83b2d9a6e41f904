package account2;

import android.content.Context;

import reactive.g_2;

import app.api.ApiClient;
import app.api.ApiService;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.utils.Configuracion;

/**
 * Fetches account data and balance, and reports results to an AccountView.
 */
public class AccountLoader {
    private final AccountView view;
    private final Configuracion configuracion;
    private final ApiService balanceService;

    /**
     * The view's host context must be a Configuracion, or the cast throws.
     */
    AccountLoader(AccountView view) {
        this.view = view;
        configuracion = (Configuracion) getViewContext();
        balanceService = ApiClient.getInstance().getService();
    }

    /**
     * Identity mapping; the response passes through unchanged.
     */
    private static SaldoResponse passThrough(SaldoResponse balance) {
        return balance;
    }

    public Context getViewContext() {
        return view.getHostContext();
    }

    /**
     * Synchronous: showData runs before this method returns.
     */
    public void loadAccount() {
        view.showData(configuracion.getStartUpData().getResponse().getDatos());
    }

    /**
     * Failures are silent, both in c and in the catch. The view hears only about a successful
     * balance, through e.
     */
    public void fetchBalance(String body) {
        try {
            balanceService.getBalance(body)
                .j(ta.a_2.a())
                .e(fa.a_2.a())
                .d(AccountLoader::passThrough)
                .a(new g_2() {
                    @Override
                    public void a() {}
                    @Override
                    public void b(ga.b_2 disposable) {}
                    @Override
                    public void c(Throwable e) {}
                    @Override
                    public void e(Object balance) {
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
