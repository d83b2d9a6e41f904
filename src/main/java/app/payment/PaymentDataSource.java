/*
 * Balance query, payment submission and start-up data access used by the presenter. Results come
 * back through PaymentCallback.
 */
package app.payment;

import mx.com.calvanex.mtcapp.data.model.startup.StartUpData;

public interface PaymentDataSource {
    void loadBalance(String shortIvCipher);

    StartUpData getStartUpData();

    void payCredit(String shortIvCipher, String userId);
}
