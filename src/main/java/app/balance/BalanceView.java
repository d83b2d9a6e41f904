/*
 * Callback contract that the repository reports to; the presenter implements it and supplies the
 * Context the repository depends on.
 */
package app.balance;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.consultasaldo.ConsultaSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface BalanceView {
    void showBalance(ConsultaSaldoResponse response);
    Context getContext();
    void hideLoading();
    void showError(RestResponse restResponse);
}
