package device;

import command.FrameBuilder;

import listener.DeviceListener;
import log.Logger;
import mit.protocol.AccountReply;
import mit.protocol.CardTransactionResponse;
import mit.protocol.DeviceInfo;
import mit.protocol.DisplayTextReply;
import mit.protocol.ErrorAckReply;
import mit.protocol.ErrorFinalReply;
import mit.protocol.ErrorKeyReply;
import mit.protocol.ErrorLoadReply;
import mit.protocol.ErrorNoticeReply;
import mit.protocol.ErrorOnlyReply;
import mit.protocol.ErrorReply;
import mit.protocol.ErrorStatusReply;
import mit.protocol.PosDataReply;
import mit.protocol.ProtocolResponse;
import mit.protocol.TaggedReply;
import mit.protocol.TextErrorReply;
import mit.protocol.TextReply;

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

    /**
     * Sends the gateway's authorisation (its response code) for the card read back to the terminal
     * to end the EMV cycle.
     */
    public String transactionCommand(String responseCode, String track2, String pinBlock, String ksn, String amount, String cardNumber,
                                     String expiry, String cardHolder, String aid, String arqc, String tags,
                                     String currency) {
        return FrameBuilder.build(PAYMENT, responseCode, track2, pinBlock, ksn, amount, cardNumber, expiry, cardHolder,
                aid, arqc, tags, currency);
    }

    /**
     * A reply frame from the terminal, passed to the listener by its command code (an error reply
     * to onErrorInfo). A frame that cannot be read is dropped.
     */
    public void onResponse(String frame) {
        ProtocolResponse response;
        try {
            response = new ProtocolResponse(frame);
        } catch (RuntimeException e) {
            Logger.log("Trama invalida " + e);
            return;
        }
        if (response.error != null) {
            listener.onErrorInfo(response.error);
            return;
        }
        switch (response.commandCode) {
            case 50: listener.onError(new ErrorReply(response)); break;
            case 56: listener.onDeviceInfo(new DeviceInfo(response)); break;
            case 58: listener.onErrorOnly(new ErrorOnlyReply(response)); break;
            case 59: listener.onErrorAck(new ErrorAckReply(response)); break;
            case 60: listener.onTextError(new TextErrorReply(response)); break;
            case 61: listener.onErrorStatus(new ErrorStatusReply(response)); break;
            case 70: listener.onPosData(new PosDataReply(response)); break;
            case 71: listener.onCardTransaction(new CardTransactionResponse(response)); break;
            case 80: listener.onErrorLoad(new ErrorLoadReply(response)); break;
            case 81: listener.onDisplayText(new DisplayTextReply(response)); break;
            case 82: listener.onText(new TextReply(response)); break;
            case 83: listener.onErrorKey(new ErrorKeyReply(response)); break;
            case 84: listener.onTagged(new TaggedReply(response)); break;
            case 85: listener.onAccount(new AccountReply(response)); break;
            case 86: listener.onErrorNotice(new ErrorNoticeReply(response)); break;
            case 87: listener.onErrorFinal(new ErrorFinalReply(response)); break;
            default: break;
        }
    }
}
