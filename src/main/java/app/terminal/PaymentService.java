package app.terminal;

import android.content.Context;

import java.util.concurrent.TimeoutException;

import app.bean.TransactionBean;

/**
 * What the screens use of the card-payment module: it sets up PaymentManager (reader and
 * gateway address), starts a sale with the terminal's MIT data, sends the card to the gateway,
 * e-mails the receipt and uploads the signature. Results arrive through the PaymentCallback.
 */
public class PaymentService {

    private final PaymentManager manager;

    public PaymentService(Context context, PaymentCallback callback) {
        manager = new PaymentManager(context, callback);
    }

    public void setConnectionType(ConnectionType connectionType) {
        manager.setDevice(connectionType);
    }

    /** Base address of the payment gateway. */
    public void setUrl(String url) {
        manager.setServerUrl(url);
    }

    /** Connects the reader when connect is true. */
    public void initialize(boolean connect) {
        manager.initialize(connect);
    }

    /**
     * Sells amount on the reader: company, branch, user, password and cashier (userTrx) identify
     * the terminal at the gateway; merchant is the affiliation, reference the folio of the sale.
     * A CVV (American Express) goes with the card data.
     */
    public void sell(String amount, String company, String branch, String user, String password, String userTrx,
                     String merchant, String reference, String tpOperation, String country, String currency, String cvv) {
        TransactionBean transaction = PaymentManager.transaction;
        transaction.setUser(user);
        transaction.setPassword(password);
        manager.sendEmvSell(amount, reference, reference, userTrx, branch, company, merchant, "", "", country, currency, "");
        if (cvv != null && !cvv.isEmpty()) {
            transaction.setCvv(cvv);
        }
    }

    /** Sends the card that the reader read to the gateway with this affiliation. */
    public void processCard(String merchant) {
        manager.sendPayment(merchant);
    }

    /**
     * E-mails the receipt of the sale with this folio; the terminal's credentials authorise it.
     * The subject is chosen by the gateway, so the one given is not sent.
     */
    public void sendEmail(String email, String subject, String folio, String user, String password, String company,
                          String branch, String country) throws TimeoutException {
        TransactionBean transaction = PaymentManager.transaction;
        transaction.setUser(user);
        transaction.setPassword(password);
        transaction.setCompany(company);
        transaction.setBranchT(branch);
        transaction.setCounty(country);
        manager.sendEmailTransaction(email, null, transaction.getAmount(), folio, transaction.getOrderNumber(), branch,
                transaction.getMerchant(), transaction.getCardBrand());
    }

    /** Uploads the customer's signature of the sale with this folio. */
    public void sendSignature(String signature, String folio) throws TimeoutException {
        manager.sendSignature(signature, folio);
    }

    /** Frees the reader. */
    public void release() {
        manager.clearReader();
    }
}
