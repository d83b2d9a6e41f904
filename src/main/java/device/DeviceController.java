package device;

import command.FrameBuilder;

import listener.DeviceListener;

/**
 * Builds the MIT protocol commands that TerminalActivity sends to the Ingenico terminal. The
 * terminal answers each command with the reply of the same code, which reaches the listener.
 */
public class DeviceController {

    private static final String CONNECT = "56";
    private static final String PRINT = "59";
    private static final String PAYMENT = "71";
    private static final String KEY_LOAD = "91";

    private final DeviceListener listener;

    public DeviceController(DeviceListener listener) {
        this.listener = listener;
    }

    /** Asks the terminal who it is (reply 56). */
    public String connectCommand() {
        return FrameBuilder.build(CONNECT, "ABOUT");
    }

    /** Prints text on the terminal's printer (acknowledged with reply 59). */
    public String printCommand(String text) {
        return FrameBuilder.build(PRINT, text);
    }

    /** Loads the DUKPT keys for the session. */
    public String keyLoadCommand(String sessionKey, String sessionId) {
        return FrameBuilder.build(KEY_LOAD, sessionKey, sessionId);
    }

    /** Starts a card read for a sale: the terminal shows prompt and reads the card. */
    public String paymentCommand(String prompt, String sessionKey, String sessionId, String amount, String cashBack,
                                 String currencyCode, String timeout, String tags, String emvFlag, String transactionType,
                                 String contactless, String tip) {
        return FrameBuilder.build(PAYMENT, prompt, sessionKey, sessionId, amount, cashBack, currencyCode, timeout,
                tags, emvFlag, transactionType, contactless, tip);
    }

    /** Sends the gateway's authorisation for the card read back to the terminal to end the EMV cycle. */
    public String transactionCommand(String track2, String pinBlock, String ksn, String amount, String cardNumber,
                                     String expiry, String cardHolder, String aid, String arqc, String tags,
                                     String currency) {
        return FrameBuilder.build(PAYMENT, track2, pinBlock, ksn, amount, cardNumber, expiry, cardHolder, aid, arqc,
                tags, currency);
    }
}
