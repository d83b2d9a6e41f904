/*
 * Operations the deposit UI implements so DepositController can pass presenter results to it. They
 * cover lists, deposit results, errors, progress, the CLABE account and rejected deposits, plus
 * the Context the presenter needs.
 */
package app.deposit;

import android.content.Context;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.depositos.DepositoRechazado;
import mx.com.calvanex.mtcapp.data.model.depositos.DepositoResponse;

public interface DepositScreen {
    void showAccounts(List items);

    void showDeposits(List items);

    void showTransactions(List transactions);

    void showDepositResult(DepositoResponse deposito);

    Context getAppContext();

    void hideProgress();

    void showError(String message);

    void showClabe(String clabe);

    void showRejectedDeposit(DepositoRechazado rejected);
}
