/*
 * Collects payment request options through chained setters and turns them into an Intent whose
 * action and extras carry the request. build checks required values in a fixed order and throws on
 * the first one that is missing. It formats money to two decimals and adds optional extras only
 * when they are set. The action decides which checks apply: the print-ticket action needs only a
 * user token, while any other action also needs a transaction type, an amount and an identifier.
 */
package app.payment2;

import android.content.Intent;

import java.math.BigDecimal;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PaymentRequestBuilder {

    // The default action sends build down the full payment branch, and setAction can replace it.
    private String action = "com.billpocket.payments.START";
    // 0 means unset and makes build throw. 1 is sent as "venta" and any other nonzero value as
    // "devolucion".
    private int transactionType;
    private BigDecimal amount;
    private BigDecimal tip;
    // -1 keeps msi out of the Intent, because build only sends values of 0 or more.
    private int msi = -1;
    private String reference;
    private String identifier;
    private String userToken;
    private String deviceToken;
    private String email;
    private String phone;
    private String urlScheme;
    private boolean hidePrinter;
    private int skipSignatureAfterTries;
    // A Boolean rather than a boolean, so null can mean "not sent" while true and false are both
    // passed on.
    private Boolean mandatoryPhoto;
    private String thirdPartyId;
    private boolean skipMailPrint;
    private boolean xpLandscape;
    private String overrideDeviceId;
    private boolean overrideDeviceIdEnabled;

    public PaymentRequestBuilder() {}

    // Checks run in this order: transaction type, user token, amount, identifier. With several
    // values missing, the first one in that order picks the exception. The type and token checks
    // throw IllegalArgumentException, and the amount and identifier checks throw
    // IllegalStateException.
    public Intent build() {
        Intent intent = new Intent(action);
        // The constant goes on the left, so a null action from setAction falls into the else
        // branch instead of throwing.
        if ("com.billpocket.payments.secure.PRINT_TICKET".equals(this.action)) {
            if(userToken != null) {
                intent.putExtra("usertoken", userToken);
            } else {
                throw new IllegalArgumentException("User token can't not be null");
            }
        } else {
            if(transactionType != 0) {
                intent.putExtra("transaction", transactionType == 1 ? "venta" : "devolucion");
            } else {
                throw new IllegalArgumentException("Transaction type was not set");
            }

            if(userToken != null) {
                intent.putExtra("usertoken", userToken);
            } else {
                throw new IllegalArgumentException("Must use a token for this operation");
            }
            if(deviceToken != null) {
                intent.putExtra("devicetoken", deviceToken);
            }

            if(amount != null) {
                // Rounds half-up to two decimals, so 10.005 becomes "10.01" and 12.3 becomes
                // "12.30". The amount travels as a string, not a number.
                intent.putExtra("amount", amount.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            } else {
                throw new IllegalStateException("Must specify an amount");
            }

            if(tip != null) {
                intent.putExtra("tip", tip.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            }

            if(identifier != null) {
                intent.putExtra("identifier", identifier);
            } else {
                throw new IllegalStateException("Must specify an identifier");
            }

            if(reference != null) {
                intent.putExtra("reference", reference);
            }
            // Uses >= rather than >, so an msi of 0 is still sent.
            if(msi >= 0) {
                intent.putExtra("msi", msi);
            }
            if (email != null) {
                intent.putExtra("email", email);
            }
            if (phone != null) {
                intent.putExtra("phone", phone);
            }
            if (urlScheme != null) {
                intent.putExtra("urlScheme", urlScheme);
            }
            // Zero or a negative value leaves the extra out.
            if (skipSignatureAfterTries > 0) {
                intent.putExtra("skipSignatureAfterTries", skipSignatureAfterTries);
            }
            if (mandatoryPhoto != null) {
                intent.putExtra("mandatoryPhoto", mandatoryPhoto);
            }
            // The override is accepted only when a device id is set and the action is the secure
            // START one. Otherwise build throws IllegalAccessError, which is an Error and not an
            // Exception.
            if (overrideDeviceIdEnabled) {
                if (overrideDeviceId != null && "com.billpocket.payments.secure.START".equals(action)) {
                    intent.putExtra("overrideDeviceID", overrideDeviceId);
                } else {
                    throw new IllegalAccessError("Ah ah aaah! You didn't say the magic word!");
                }
            }
        }
        // These extras are added on both branches, and the three booleans are always sent, false
        // included.
        if(thirdPartyId != null) {
            intent.putExtra("3pID", thirdPartyId);
        }
        intent.putExtra("hidePrinter", hidePrinter);
        intent.putExtra("skipMailPrint", skipMailPrint);
        intent.putExtra("xpLandscape", xpLandscape);
        return intent;
    }

    // Choosing the print-ticket action here makes build ignore every payment field except the user
    // token.
    public PaymentRequestBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    public PaymentRequestBuilder setAmount(BigDecimal amount) {
        this.amount = amount;
        return this;
    }

    public PaymentRequestBuilder setMsi(int msi) {
        this.msi = msi;
        return this;
    }

    public PaymentRequestBuilder setReference(String reference) {
        this.reference = reference;
        return this;
    }

    public PaymentRequestBuilder setHidePrinter(boolean hidePrinter) {
        this.hidePrinter = hidePrinter;
        return this;
    }

    public PaymentRequestBuilder setIdentifier(String identifier) {
        this.identifier = identifier;
        return this;
    }

    public PaymentRequestBuilder setEmail(String email) {
        this.email = email;
        return this;
    }

    // Pass 1 for "venta" and any other nonzero value for "devolucion". Leaving it at 0 makes build
    // fail.
    public PaymentRequestBuilder setTransactionType(int transactionType) {
        this.transactionType = transactionType;
        return this;
    }

    public PaymentRequestBuilder setUrlScheme(String urlScheme) {
        this.urlScheme = urlScheme;
        return this;
    }

    public PaymentRequestBuilder setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

}
