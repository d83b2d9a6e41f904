package walker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Hashtable;
import java.util.List;

import app.bean.DeviceInfo;
import app.bean.SessionState;
import app.reader.adapter.DeviceConfig;
import app.reader.adapter.EmvSwipeController2;
import app.terminal.PaymentManager;
import com.bbpos.bbdevice001.BBDeviceController;
import com.bbpos.bbdevice001.HexUtil;
import mx.com.calvanex.mtcapp.R;

/**
 * The Walker reader at the phone's audio jack, as PaymentManager drives it through the card-reader
 * SDK's facade (EmvSwipeController2). A sale asks the reader who it is, then checks for a card: a
 * swiped card is read at once, an inserted chip card runs its EMV transaction on the sale's amount
 * until it asks to go online, and the gateway's answer then goes back to the card. The facade
 * reports on the main thread.
 */
public class WalkerReader {

    /** Seconds the reader waits for the customer's card. */
    private static final String CARD_TIMEOUT = "60";

    private final Context context;
    private final PaymentManager manager = new PaymentManager();
    private final EmvSwipeController2 reader;
    private DeviceInfo deviceInfo;
    private String amount;
    private String currency;

    public WalkerReader(Context context) {
        this.context = context;
        // The facade is one for the app; the newest reader takes over its events.
        reader = EmvSwipeController2.getInstance(context, new ReaderEvents());
    }

    /** Opens the audio link to the reader; the facade refuses a second start, which changes nothing. */
    public void connect() {
        reader.startAudio();
    }

    /**
     * Arms the reader for a sale of amount in currency (ISO 4217 code). The reader is asked who it
     * is first: its answer reports it connected (no reader at the jack, disconnected) and has it
     * wait for a card to be swiped or inserted. One command at a time, as the facade's first
     * command also asks the reader over audio for its firmware.
     */
    public void startSale(String amount, String currency) {
        this.amount = amount;
        this.currency = String.valueOf(Currency.getInstance(currency).getNumericCode());
        reader.getDeviceInfo();
    }

    /** Ends the reading of the card. */
    public void cancel() {
        reader.cancelSelectApplication();
    }

    /** The gateway's answer for the chip card (TLV: 8A response code, issuer data) goes to the card. */
    public void confirmResult(String tlv) {
        reader.sendOnlineProcessResult(tlv);
    }

    private void cardRead(String data, boolean chip, String maskedPan) {
        SessionState.getInstance().setMerchantCode(maskedPan);
        manager.notifyAlert("");
        manager.onCardRead(data, chip, deviceInfo, null, false);
    }

    /** The reader's events, turned into PaymentManager's calls. */
    private final class ReaderEvents implements EmvSwipeController2.EmvSwipeControllerListener {

        @Override
        public void onReturnDeviceInfo(Hashtable info) {
            DeviceInfo reported = new DeviceInfo();
            reported.setModel((String) info.get("modelName"));
            reported.setProductId((String) info.get("productID"));
            reported.setSerialNumber((String) info.get("serialNumber"));
            reported.setUid((String) info.get("uid"));
            reported.setFirmwareVersion((String) info.get("firmwareVersion"));
            reported.setHardwareVersion((String) info.get("hardwareVersion"));
            reported.setBootloaderVersion((String) info.get("bootloaderVersion"));
            deviceInfo = reported;
            manager.notifyInfo("Conectado");
            Hashtable<String, Object> check = new Hashtable<>();
            check.put("checkCardMode", EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT);
            check.put("checkCardTimeout", CARD_TIMEOUT);
            reader.checkCard(check);
        }

        @Override
        public void onNoDeviceDetected() {
            manager.notifyInfo("Desconectado");
        }

        @Override
        public void onRequestCardInput(EmvSwipeController2.CardEntryMode mode) {
            manager.notifyAlert(context.getString(R.string.tpv_deslice_inserte));
        }

        /** A swiped card is read with its track data; an inserted one starts its EMV transaction. */
        @Override
        public void onReturnCardStatus(EmvSwipeController2.CardDetectionResult result, Hashtable data) {
            if (result == EmvSwipeController2.CardDetectionResult.MCR) {
                cardRead((String) data.get("tracks"), false, new String((byte[]) data.get("maskedPAN")));
            } else if (result == EmvSwipeController2.CardDetectionResult.INSERTED_CARD) {
                reader.startEmv(new Hashtable());
            }
        }

        @Override
        public void onRequestAmount() {
            reader.setAmount(amount, "", currency, EmvSwipeController2.TransactionType.GOODS);
        }

        @Override
        public void onRequestSelectApplication(String[] applications) {
            reader.selectApplication(0);
        }

        /** The chip card asks to go online: its TLV is the card data the gateway authorises. */
        @Override
        public void onRequestOnlineProcess(String tlv) {
            cardRead(tlv, true, new String(HexUtil.hexToBytes((String) BBDeviceController.parseTlv(tlv).get("C4"))));
        }

        @Override
        public void onReturnTransactionResult(EmvSwipeController2.TransactionResult result, Hashtable data) {
            if (result == EmvSwipeController2.TransactionResult.APPROVED) {
                manager.onTransactionApproved();
            } else {
                manager.confirmResponse("Declined");
            }
        }

        // The reader's other events play no part in a sale.
        @Override public void onReturnVasResult(EmvSwipeController2.VasResult vasResult, Hashtable data) { }
        @Override public void onPinEntryComplete() { }
        @Override public void onRequestInsertCard() { }
        @Override public void onReturnKeyInfo(Hashtable keyInfo) { }
        @Override public void onDeviceDisconnected() { }
        @Override public void onReturnDetectDeviceChange(boolean changed) { }
        @Override public void onReturnEncryptedSettings(Hashtable settings) { }
        @Override public void onRequestDecision() { }
        @Override public void onRequestCardOperation() { }
        @Override public void onReturnStartEmvResult(boolean isSuccess, Hashtable data) { }
        @Override public void onReturnTransactionInfo(boolean isSuccess, String data, String extraData, int code) { }
        @Override public void onDeviceReset() { }
        @Override public void onRequestPowerOn() { }
        @Override public void onReturnPublicKeys(ArrayList publicKeys) { }
        @Override public void onReturnTimeout(boolean isTimeout) { }
        @Override public void onRequestCancel() { }
        @Override public void onReturnSessionState(boolean isActive) { }
        @Override public void onRequestAudioStop() { }
        @Override public void onReturnBatchExchange(Hashtable results) { }
        @Override public void onReturnTlvResult(EmvSwipeController2.TlvResult result) { }
        @Override public void onReturnCheckCard(Hashtable data) { }
        @Override public void onReturnApduResults(List results) { }
        @Override public void onRequestSwipeRetry() { }
        @Override public void onReturnSendResult(boolean isSuccess, String message) { }
        @Override public void onReturnEmvData(String emvData) { }
        @Override public void onRequestFinalConfirm() { }
        @Override public void onReturnAmountConfirmation(boolean isConfirmed, String message) { }
        @Override public void onReturnCardDetection(EmvSwipeController2.CardDetectionState state, Hashtable data) { }
        @Override public void onReturnCryptoResult(Hashtable result) { }
        @Override public void onError(EmvSwipeController2.ErrorCode errorCode, String message) { }
        @Override public void onReturnSetAutoConfigResult(boolean isSuccess) { }
        @Override public void onReturnOnlineResult(boolean isSuccess, Hashtable data) { }
        @Override public void onCardRemoved() { }
        @Override public void onReturnPrompt(String prompt) { }
        @Override public void onRequestRemoveCard() { }
        @Override public void onDeviceConnected() { }
        @Override public void onReturnConfirmResult(boolean isConfirmed, String message) { }
        @Override public void onReturnTerminalTime(String terminalTime) { }
        @Override public void onWaitingForCard() { }
        @Override public void onDisplayMessage(EmvSwipeController2.DisplayMessage message) { }
        @Override public void onRequestTransactionComplete() { }
        @Override public void onReturnSessionError(EmvSwipeController2.SessionError error, String message) { }
        @Override public void onReturnAudioResult(boolean isSuccess, String message, int value) { }
        @Override public void onReturnCardResult(DeviceConfig config) { }
        @Override public void onRequestNewTransaction() { }
        @Override public void onRequestSelectAccount(String[] accounts) { }
        @Override public void onReturnEmvCommand(String command) { }
        @Override public void onReturnTlvError(EmvSwipeController2.TlvResult result, String message) { }
        @Override public void onReturnCheckCardResult(boolean isSuccess, Hashtable data) { }
        @Override public void onReturnTlvData(String tlv) { }
        @Override public void onReturnBatteryLevel(EmvSwipeController2.BatteryLevel level) { }
        @Override public void onReturnEncryptedData(String encryptedData) { }
        @Override public void onRequestSetPin() { }
        @Override public void onReturnCardData(String cardData) { }
        @Override public void onRequestTerminalTime() { }
        @Override public void onRequestCheckServerConnectivity() { }
        @Override public void onReturnCommandResult(boolean isSuccess, String message) { }
        @Override public void onBatchDataDetected() { }
        @Override public void onRequestAnotherCard() { }
        @Override public void onRequestClearDisplay() { }
        @Override public void onRequestReferProcess() { }
        @Override public void onRequestStartEmv() { }
        @Override public void onReturnCancelCheckCardResult(boolean isSuccess) { }
        @Override public void onReturnCancelResult(boolean isSuccess, String cardNumber) { }
        @Override public void onReturnEmvLoadLog(String[] logs) { }
        @Override public void onReturnEncryptPinResult(boolean isSuccess, Hashtable data) { }
        @Override public void onReturnMaskedPan() { }
        @Override public void onReturnStatus(String tlv) { }
        @Override public void onReturnUpdateAidResult(Hashtable data) { }
        @Override public void onSessionInitialized() { }
    }
}
