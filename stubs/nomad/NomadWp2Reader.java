// Stand-in for the Nomad WP2 / Walker Bluetooth card reader (a device, no served SDK): it keeps
// the reader's state and answers PaymentManager's commands; a card is presented with present().
package nomad;

import android.content.Context;

import app.bean.DeviceInfo;
import app.terminal.PaymentManager;

public class NomadWp2Reader {

    private static NomadWp2Reader active;

    private final Context context;
    private boolean reading;
    private String amount;
    private String currency;
    private String lastCancelReason;

    public NomadWp2Reader(Context context) {
        this.context = context;
        active = this;
    }

    public static NomadWp2Reader getActive() {
        return active;
    }

    /** Arms the reader for a payment; it waits for a card. */
    public void startPayment(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
        this.reading = true;
        new PaymentManager().notifyAlert("Inserte, deslice o acerque la tarjeta");
    }

    public boolean isReading() {
        return reading;
    }

    public String getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    /** A card at the reader; ignored unless a payment is waiting for one. */
    public boolean present(String data, boolean chip, boolean contactless) {
        if (!reading) {
            return false;
        }
        reading = false;
        DeviceInfo info = new DeviceInfo();
        info.setModel("NomadWP2");
        info.setFirmwareVersion("1.0");
        new PaymentManager().notifyAlert("");
        new PaymentManager().onCardRead(data, chip, info, null, contactless);
        return true;
    }

    /** Issuer answer (tag 8A "00" approves) given to the card, which ends the payment. */
    public void confirmPayment(String tlv) {
        PaymentManager manager = new PaymentManager();
        if (tlv != null && tlv.toUpperCase().contains("8A023030")) {
            manager.onTransactionApproved();
        } else {
            manager.confirmResponse("Declined");
        }
    }

    /** Ends the payment on the reader; reason is "DCC" when the card is read again for DCC. */
    public void cancelPayment(String reason) {
        reading = false;
        lastCancelReason = reason;
    }

    public String getLastCancelReason() {
        return lastCancelReason;
    }
}
