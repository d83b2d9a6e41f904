/*
 * The callbacks the presenter makes on the fragment: account data, balance and the host context.
 */
package account2;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.saldo.SaldoResponse;
import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface AccountScreen {
    void showData(Datos datos);
    Context getHostContext();
    void showBalance(SaldoResponse saldo);
}
