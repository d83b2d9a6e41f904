/*
 * Operations for checking and saving the locally stored terminal and for verifying it remotely
 * with a key pair.
 */
package app.terminal2;

import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;

public interface TerminalInteractor {
    boolean isTerminalStored();

    void verifyTerminal(String requestData, CryptoKeyIv cryptoKeyIv);

    void saveTerminalNumber(String timestamp);
    String getNumber();
    String getVersion();
    String getAppId();
    String getStoreId();
}
