// Stand-in for the Walker audio-jack card reader (a device, no served SDK): it keeps the reader's
// state and answers PaymentManager's commands; a card is presented to it with present().
package walker;

import android.content.Context;

import app.bean.DeviceInfo;
import app.bean.SessionState;
import app.terminal.PaymentManager;

public class WalkerReader {

    private static WalkerReader active;

    private final Context context;
    private boolean connected;
    private boolean reading;
    private String amount;
    private String currency;

    public WalkerReader(Context context) {
        this.context = context;
        active = this;
    }

    /** The reader most recently created by PaymentManager. */
    public static WalkerReader getActive() {
        return active;
    }

    /** Plugs the reader in: PaymentManager is told that it is connected. */
    public void connect() {
        connected = true;
        new PaymentManager().notifyInfo("Conectado");
    }

    public void disconnect() {
        connected = false;
        reading = false;
        new PaymentManager().notifyInfo("Desconectado");
    }

    public boolean isConnected() {
        return connected;
    }

    /** Arms the reader for a sale of amount in currency; it waits for a card. */
    public void startSale(String amount, String currency) {
        this.amount = amount;
        this.currency = currency;
        this.reading = true;
        new PaymentManager().notifyAlert("Deslice o inserte la tarjeta");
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

    /**
     * A card at the reader: data is the EMV TLV (chip) or the track data (swipe), maskedPan the
     * number the reader shows. Ignored unless a sale is waiting for a card.
     */
    public boolean present(String data, boolean chip, String maskedPan) {
        if (!reading) {
            return false;
        }
        reading = false;
        SessionState.getInstance().setMerchantCode(maskedPan);
        new PaymentManager().notifyAlert("");
        new PaymentManager().onCardRead(data, chip, readerInfo(), null, false);
        return true;
    }

    /** Stops the current read. */
    public void cancel() {
        reading = false;
    }

    /**
     * Issuer answer for a chip card (tag 8A "00" approves): the card approves and the sale ends,
     * otherwise the card declines it.
     */
    public void confirmResult(String tlv) {
        PaymentManager manager = new PaymentManager();
        if (tlv != null && tlv.toUpperCase().contains("8A023030")) {
            manager.onTransactionApproved();
        } else {
            manager.confirmResponse("Declined");
        }
    }

    private DeviceInfo readerInfo() {
        DeviceInfo info = new DeviceInfo();
        info.setModel("Walker");
        info.setManufacturer("Walker");
        info.setFirmwareVersion("1.0");
        info.setHardwareVersion("1.0");
        info.setSerialNumber(context == null ? null : context.getPackageName());
        return info;
    }
}
