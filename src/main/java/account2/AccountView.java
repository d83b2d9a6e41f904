/*
 * The same callbacks, implemented by the presenter, through which AccountLoader reaches the
 * screen.
 */
package account2;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface AccountView {
    void showData(Datos datos);
    Context getHostContext();
    void showBalance(SaldoResponse balance);
}
