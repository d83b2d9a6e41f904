/*
 * Callbacks DepositPresenter uses to report results. DepositController implements them and
 * replaces null account and deposit lists with empty ones before passing them to the screen.
 */
package app.deposit;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.depositos.DepositoRechazado;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoResponse;

public interface DepositView {
    void showAccounts(List items);

    void showDeposits(List items);

    void showTransactions(List transactions);

    void showDepositResult(DepositoResponse deposito);

    Context getContext();

    void hideProgress();

    void showError(String message);

    void onClabeRegistered();

    void showRejectedDeposit(DepositoRechazado rejected);
}
