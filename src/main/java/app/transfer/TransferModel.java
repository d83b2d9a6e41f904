/*
 * Contract for balance and transfer calls, store data and persisted counter.
 */
package app.transfer;

public interface TransferModel {

    void fetchBalance(String request);
    String getChainName();
    Double getCreditLimit();
    void transferBalance(String request, String token);
    int getCounter();
    void incrementCounter();
}
