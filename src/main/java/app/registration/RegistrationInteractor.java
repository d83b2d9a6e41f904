/*
 * Declares the back-end operations the registration presenter calls: checking login credentials,
 * verifying the terminal, registering an establishment, and reading stored session and
 * configuration values.
 */
package app.registration;

import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;

public interface RegistrationInteractor {
    void setLoggedIn();
    void verifyCredentials(String encoded);
    String getNumber();
    String getVersion();
    String getAppId();
    void verifyTerminal(String encoded, CryptoKeyIv keys);
    int getUserId();
    void registerEstablishment(String encoded);
}
