/*
 * The callbacks of PaymentHost, with the context obtained through getContext(): the view receives
 * payment-status and charge-code responses and hides its progress indicator.
 */
package app.contract;

import android.content.Context;

import mx.com.calvanex.mtcapp.data.model.dapp.ConsultaPagoResponse;
import mx.com.calvanex.mtcapp.data.model.dapp.GeneraCodigoCobroResponse;

public interface PaymentView {

    Context getContext();
    void hideProgress();
    void showPaymentStatus(ConsultaPagoResponse restResponse);
    void showChargeCode(GeneraCodigoCobroResponse restResponse);

}
