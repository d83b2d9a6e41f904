/*
 * Screen-side contract that the presenter forwards to: it receives products, balance results,
 * errors and the hide-loading signal, and provides the application Context.
 */
package app.balance;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.consultasaldo.ConsultaSaldoResponse;
import mx.com.calvanex.mtcapp.data.model.restresponse.RestResponse;

public interface ExtendedBalanceView {
    void showProducts(List productsList);
    void showBalance(ConsultaSaldoResponse response);
    Context getAppContext();
    void hideLoading();
    void showError(RestResponse restResponse);
}
