/*
 * Public entry point for a card reader session: one shared instance wraps an EmvSwipeController.
 * Each public method writes its call and arguments to DebugLog, then forwards to one controller
 * method, often under a different name. Results are reported through EmvSwipeControllerListener
 * callbacks. getInstance must be called first; it creates the instance once and, on later calls,
 * replaces the static EmvSwipeController.listener. delete closes the controller and clears the
 * instance, so the next getInstance builds a new one.
 */
package app.reader.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController2 {
    /**
     * The wrapped controller that does the work; it is created once per instance and closed by
     * delete.
     */
    private EmvSwipeController controller;
    /**
     * Shared singleton returned by getInstance; it stays set until delete clears it.
     */
    protected static EmvSwipeController2 instance;
    /**
     * True when the OTA controller class named in the constructor can be loaded; recomputed each
     * time a new instance is constructed.
     */
    protected static boolean otaSupported;

    /**
     * Protected so that callers go through getInstance; the listener is handed to the new
     * EmvSwipeController.
     */
    protected EmvSwipeController2(Context context, EmvSwipeController2.EmvSwipeControllerListener listener) {
        this.controller = new EmvSwipeController(context, listener);
        otaSupported = isClassAvailable("com.bbpos.bbdevice.ota.BBDeviceOTAController");
    }

    /**
     * The listener is checked before the context, so a null listener fails even when no instance
     * exists yet. On the first call the context must be non-null; on later calls the context is
     * ignored and only EmvSwipeController.listener is replaced.
     */
    public static EmvSwipeController2 getInstance(Context context, EmvSwipeController2.EmvSwipeControllerListener listener) {
        DebugLog.debug("[EmvSwipeController] [getInstance]");
        if (listener != null) {
            if (instance == null) {
                if (context != null) {
                    instance = new EmvSwipeController2(context, listener);
                } else {
                    throw new IllegalArgumentException("Context cannot be null");
                }
            } else {
                EmvSwipeController.listener = listener;
            }

            return instance;
        } else {
            throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
        }
    }

    /**
     * Class.forName also runs the class's static initializers; only ClassNotFoundException is
     * caught, so linkage or initializer errors propagate to the constructor.
     */
    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public final void getDeviceInfo() {
        DebugLog.debug("[EmvSwipeController] [getDeviceInfo]");
        this.controller.requestKsn();
    }

    public final void selectApplication(int index) {
        DebugLog.debug("[EmvSwipeController] [selectApplication] index : " + index);
        this.controller.selectIndex(index);
    }

    public final void sendReferralResult(ReferralResult referralResult) {
        // The log tag reads sendReferProcessResult, not this method's name, so search the logs by
        // that tag.
        DebugLog.debug("[EmvSwipeController] [sendReferProcessResult] referralResult : " + referralResult);
        this.controller.sendApprovalResult(referralResult);
    }

    public final void sendServerConnectivity(boolean isConnected) {
        DebugLog.debug("[EmvSwipeController] [sendServerConnectivity] isConnected : " + isConnected);
        this.controller.setAudioFeedback(isConnected);
    }

    public final void sendRawCommand(byte[] command) {
        // The log tag is internalFunction1. bytesToHex reads command.length, so a null command
        // throws NullPointerException before anything is forwarded.
        DebugLog.debug("[EmvSwipeController] [internalFunction1] arg0 : " + HexPacketBuilder.bytesToHex(command));
        this.controller.startAudioSession(command);
    }

    /**
     * The only forwarding method that returns a value; it passes back the result of setAmounts
     * unchanged.
     */
    public final boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType) {
        DebugLog.debug("[EmvSwipeController] [setAmount] amount : " + amount + ", cashbackAmount : " + cashbackAmount + ", currencyCode : " + currencyCode + ", transactionType : " + transactionType);
        return this.controller.setAmounts(amount, cashbackAmount, currencyCode, transactionType);
    }

    public final void checkCard(Hashtable data) {
        // The table is logged through its toString, so every key and value it holds appears in the
        // debug log; the same holds for startEmv.
        DebugLog.debug("[EmvSwipeController] [checkCard] data : " + data);
        this.controller.startCheckCard(data);
    }

    public final void sendFinalConfirmResult(boolean isConfirmed) {
        DebugLog.debug("[EmvSwipeController] [sendFinalConfirmResult] isConfirmed : " + isConfirmed);
        this.controller.sendFlagCommand(isConfirmed);
    }

    public final void encryptData(String data) {
        DebugLog.debug("[EmvSwipeController] [encryptData]");
        this.controller.encryptData(data);
    }

    public final void setDetectDeviceChange(boolean detectDeviceChange) {
        DebugLog.debug("[EmvSwipeController] [setDetectDeviceChange]");
        this.controller.updatePlugState(detectDeviceChange);
    }

    public final void encryptDataWithSettings(Hashtable data) {
        DebugLog.debug("[EmvSwipeController] [encryptDataWithSettings]");
        this.controller.encryptHexData(data);
    }

    public final void sendOnlineProcessResult(String tlv) {
        DebugLog.debug("[EmvSwipeController] [sendOnlineProcessResult] tlv : " + tlv);
        this.controller.sendAuthorizationData(tlv);
    }

    public final void startEmv(Hashtable data) {
        DebugLog.debug("[EmvSwipeController] [startEmv] data : " + data);
        this.controller.startTransaction(data);
    }

    public final void sendTerminalTime(String terminalTime) {
        DebugLog.debug("[EmvSwipeController] [sendTerminalTime] terminalTime : " + terminalTime);
        this.controller.sendHexData(terminalTime);
    }

    public final void batchExchangeApdu(Hashtable apduCommands) {
        // The log tag reads viposBatchExchangeApdu rather than this method's name.
        DebugLog.debug("[EmvSwipeController] [viposBatchExchangeApdu] apduCommands : " + apduCommands);
        this.controller.loadTagTable(apduCommands);
    }

    public final void cancelSelectApplication() {
        DebugLog.debug("[EmvSwipeController] [cancelSelectApplication]");
        this.controller.requestDeviceStatus();
    }

    public final void setAutoConfig(String settings) {
        DebugLog.debug("[EmvSwipeController] [setAutoConfig] settings : " + settings);
        this.controller.processOnlineCommand(settings);
    }

    public final void resetConfig() {
        DebugLog.debug("[EmvSwipeController] [resetConfig]");
        this.controller.resetSession();
    }

    public final void stopAudio() {
        DebugLog.debug("[EmvSwipeController] [stopAudio]");
        this.controller.stopAudioMode();
    }

    public final void startAudio() {
        DebugLog.debug("[EmvSwipeController] [startAudio]");
        this.controller.startAudioMode();
    }

    public final void delete() {
        // After this call, any reference to the old instance still holds the closed controller;
        // otaSupported is left as it is.
        DebugLog.debug("[EmvSwipeController] [deleteEmvSwipeController]");
        this.controller.close();
        instance = null;
    }

    /**
     * Callbacks through which the reader's events, prompts and results are delivered; getInstance
     * rejects a null implementation.
     */
    public interface EmvSwipeControllerListener {
        void onReturnVasResult(VasResult vasResult, Hashtable data);

        void onPinEntryComplete();

        void onRequestInsertCard();

        void onReturnKeyInfo(Hashtable keyInfo);

        void onDeviceDisconnected();

        void onReturnDetectDeviceChange(boolean changed);

        void onReturnEncryptedSettings(Hashtable settings);

        void onRequestSelectApplication(String[] applications);

        void onRequestDecision();

        void onRequestCardOperation();

        void onReturnStartEmvResult(boolean isSuccess, Hashtable data);

        void onReturnTransactionInfo(boolean isSuccess, String data, String extraData, int code);

        void onReturnDeviceInfo(Hashtable deviceInfo);

        void onDeviceReset();

        void onRequestPowerOn();

        void onReturnPublicKeys(ArrayList publicKeys);

        void onReturnTimeout(boolean isTimeout);

        void onRequestCancel();

        void onReturnSessionState(boolean isActive);

        void onRequestAudioStop();

        void onReturnBatchExchange(Hashtable results);

        void onReturnTlvResult(TlvResult result);

        void onReturnCheckCard(Hashtable data);

        void onReturnApduResults(List results);

        void onRequestSwipeRetry();

        void onReturnSendResult(boolean isSuccess, String message);

        void onReturnEmvData(String emvData);

        void onRequestFinalConfirm();

        void onReturnAmountConfirmation(boolean isConfirmed, String message);

        void onReturnCardDetection(CardDetectionState state, Hashtable data);

        void onReturnCryptoResult(Hashtable result);

        void onError(ErrorCode errorCode, String message);

        void onReturnSetAutoConfigResult(boolean isSuccess);

        void onReturnOnlineResult(boolean isSuccess, Hashtable data);

        void onCardRemoved();

        void onReturnPrompt(String prompt);

        void onRequestRemoveCard();

        void onDeviceConnected();

        void onReturnConfirmResult(boolean isConfirmed, String message);

        void onReturnTerminalTime(String terminalTime);

        void onWaitingForCard();

        void onDisplayMessage(DisplayMessage message);

        void onRequestTransactionComplete();

        void onReturnSessionError(SessionError error, String message);

        void onReturnAudioResult(boolean isSuccess, String message, int value);

        void onReturnCardResult(DeviceConfig config);

        void onRequestAmount();

        void onReturnTransactionResult(TransactionResult result, Hashtable data);

        void onRequestNewTransaction();

        void onReturnCardStatus(CardDetectionResult result, Hashtable data);

        void onRequestSelectAccount(String[] accounts);

        void onReturnEmvCommand(String command);

        void onReturnTlvError(TlvResult result, String message);

        void onReturnCheckCardResult(boolean isSuccess, Hashtable data);

        void onReturnTlvData(String tlv);

        void onReturnBatteryLevel(BatteryLevel level);

        void onReturnEncryptedData(String encryptedData);

        void onRequestSetPin();

        void onRequestCardInput(CardEntryMode mode);

        void onReturnCardData(String cardData);

        void onRequestTerminalTime();

        void onRequestCheckServerConnectivity();

        void onReturnCommandResult(boolean isSuccess, String message);

        void onBatchDataDetected();

        void onNoDeviceDetected();

        void onRequestAnotherCard();

        void onRequestClearDisplay();

        void onRequestOnlineProcess(String tlv);

        void onRequestReferProcess();

        void onRequestStartEmv();

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onReturnCancelResult(boolean isSuccess, String cardNumber);

        void onReturnEmvLoadLog(String[] logs);

        void onReturnEncryptPinResult(boolean isSuccess, Hashtable data);

        void onReturnMaskedPan();

        void onReturnStatus(String tlv);

        void onReturnUpdateAidResult(Hashtable data);

        void onSessionInitialized();
    }

    /**
     * Argument of onReturnBatteryLevel.
     */
    public enum BatteryLevel {
        LOW,
        CRITICALLY_LOW;
    }

    /**
     * Argument of onRequestCardInput.
     */
    public enum CardEntryMode {
        SWIPE,
        INSERT,
        TAP,
        SWIPE_OR_INSERT,
        SWIPE_OR_TAP,
        INSERT_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP,
        MANUAL_PAN_ENTRY;
    }

    /**
     * Reported through onReturnCardStatus together with a data table.
     */
    public enum CardDetectionResult {
        NONE,
        INSERTED_CARD,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        NO_RESPONSE,
        TRACK2_ONLY,
        NFC_TRACK2,
        USE_ICC_CARD,
        TAP_CARD_DETECTED,
        MANUAL_PAN_ENTRY;
    }

    public enum ConnectionType {
        NONE,
        AUDIO,
        USB;
    }

    /**
     * Argument of onDisplayMessage.
     */
    public enum DisplayMessage {
        AMOUNT,
        AMOUNT_OK_OR_NOT,
        APPROVED,
        CALL_YOUR_BANK,
        CANCEL_OR_ENTER,
        CARD_ERROR,
        DECLINED,
        ENTER_AMOUNT,
        ENTER_PIN,
        INCORRECT_PIN,
        INSERT_CARD,
        NOT_ACCEPTED,
        PIN_OK,
        PLEASE_WAIT,
        PROCESSING_ERROR,
        REMOVE_CARD,
        USE_CHIP_READER,
        USE_MAG_STRIPE,
        TRY_AGAIN,
        REFER_TO_YOUR_PAYMENT_DEVICE,
        TRANSACTION_TERMINATED,
        TRY_ANOTHER_INTERFACE,
        ONLINE_REQUIRED,
        PROCESSING,
        WELCOME,
        PRESENT_ONLY_ONE_CARD,
        CAPK_LOADING_FAILED,
        LAST_PIN_TRY,
        INSERT_OR_TAP_CARD,
        SELECT_ACCOUNT,
        APPROVED_PLEASE_SIGN,
        TAP_CARD_AGAIN,
        AUTHORISING,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD,
        INSERT_OR_SWIPE_CARD,
        MULTIPLE_CARDS_DETECTED,
        TIMEOUT,
        APPLICATION_EXPIRED,
        FINAL_CONFIRM,
        SHOW_THANK_YOU,
        PIN_TRY_LIMIT_EXCEEDED,
        NOT_ICC_CARD,
        CARD_INSERTED,
        CARD_REMOVED;
    }

    public enum EncryptionMode {
        TDES_ECB,
        TDES_CBC,
        AES_ECB,
        AES_CBC,
        MAC_ANSI_X9_9,
        MAC_ANSI_X9_19,
        MAC_METHOD_1,
        MAC_METHOD_2;
    }

    /**
     * Argument of onError.
     */
    public enum ErrorCode {
        UNKNOWN,
        CMD_NOT_AVAILABLE,
        TIMEOUT,
        DEVICE_RESET,
        DEVICE_BUSY,
        INPUT_OUT_OF_RANGE,
        INPUT_INVALID_FORMAT,
        INPUT_ZERO_VALUES,
        INPUT_INVALID,
        CASHBACK_NOT_SUPPORTED,
        /**
         * Used when a firmware-info reply fails its first checksum.
         */
        CRC_ERROR,
        COMM_ERROR,
        VOLUME_WARNING_NOT_ACCEPTED,
        FAIL_TO_START_AUDIO,
        COMM_LINK_UNINITIALIZED,
        INVALID_FUNCTION_IN_CURRENT_MODE,
        USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED,
        USB_NOT_SUPPORTED,
        HARDWARE_NOT_SUPPORTED;
    }

    public enum DeviceStatus {
        SUCCESS,
        NOT_YET_POWER_ON,
        NO_RESPONSE;
    }

    /**
     * Argument of onReturnCardDetection.
     */
    public enum CardDetectionState {
        WAITING_FOR_CARD,
        CARD_DETECTED,
        WAITING_CARD_REMOVAL,
        CARD_REMOVED,
        TIMEOUT,
        CARD_NOT_SUPPORTED,
        MULTIPLE_CARD_DETECTED;
    }

    public enum PaddingMode {
        ZERO_PADDING,
        PKCS7;
    }

    /**
     * Taken by sendReferralResult and forwarded to sendApprovalResult unchanged.
     */
    public enum ReferralResult {
        APPROVED,
        DECLINED;
    }

    public enum ResultCode {
        SUCCESS,
        FAIL;
    }

    /**
     * Argument of onReturnSessionError.
     */
    public enum SessionError {
        FIRMWARE_NOT_SUPPORTED,
        INVALID_SESSION,
        INVALID_VENDOR_TOKEN,
        SESSION_NOT_INITIALIZED;
    }

    public enum StartMode {
        START,
        START_WITH_FORCE_ONLINE;
    }

    public enum KeyGenerationMode {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER,
        BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY,
        BY_SERVER_8_BYTES_WORKING_KEY,
        STORED_IN_DEVICE_16_BYTES_KEY;
    }

    public enum KeyType {
        TEK,
        TAK,
        TPK;
    }

    /**
     * Shared by onReturnTlvResult and onReturnTlvError.
     */
    public enum TlvResult {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_ACCESS,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY,
        INVALID_VALUE;
    }

    /**
     * Argument of onReturnTransactionResult.
     */
    public enum TransactionResult {
        APPROVED,
        TERMINATED,
        DECLINED,
        CANCELED_OR_TIMEOUT,
        CAPK_FAIL,
        NOT_ICC,
        CARD_BLOCKED,
        DEVICE_ERROR,
        CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA,
        NO_EMV_APPS,
        INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED,
        APPLICATION_BLOCKED,
        ICC_CARD_REMOVED,
        CANCELED,
        TIMEOUT;
    }

    /**
     * Taken by setAmount and forwarded to setAmounts unchanged.
     */
    public enum TransactionType {
        GOODS,
        SERVICES,
        CASHBACK,
        INQUIRY,
        TRANSFER,
        PAYMENT,
        REFUND;
    }

    /**
     * Argument of onReturnVasResult.
     */
    public enum VasResult {
        SUCCESS,
        VAS_DATA_NOT_FOUND,
        VAS_DATA_NOT_ACTIVATED,
        USER_INTERVENTION_REQUIRED,
        INCORRECT_COMMAND_DATA,
        UNSUPPORTED_APP_VERSION,
        NON_VAS_CARD_DETECTED;
    }
}
