/*
 * Operations the presenter hands to the repository: signed balance and report requests,
 * startup-data and product lookups, a stored attempt counter and favorite lookup.
 */
package app.balance;

import app.favorites.FavoriteItem;

import java.util.List;

import mx.com.calvanex.mtcapp.data.model.startup.Datos;

public interface BalanceDataSource {
    void requestBalance(String signature);
    void requestTransactionReport(String signature, String token);
    List getProductList();
    Datos getStartupData();
    int getAttemptCount();
    void incrementAttemptCount();
    FavoriteItem createRecord(String text, Integer position, String type);
    String getComisionista();
}
