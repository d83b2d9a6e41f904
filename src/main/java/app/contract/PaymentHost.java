/*
 * Callbacks a screen implements for the payment flow: it receives payment-status and charge-code
 * responses, hides its progress indicator and supplies an application context.
 */
package app.contract;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoCobroResponse;

public interface PaymentHost {

    void showPaymentStatus(ConsultaPagoResponse paymentResponse);
    void showChargeCode(GeneraCodigoCobroResponse chargeResponse);
    Context getAppContext();
    void hideProgress();

}
