/*
 * Receives every callback of an EmvSwipeController3 reader session and re-expresses it in
 * ReaderEvents terms, so the rest of the package deals only with ReaderEvents types. Most
 * callbacks call an instance handler on the single target given at construction, while about ten
 * go to static ReaderEvents methods and never touch target. Enum arguments are translated through
 * PaymentMapper ordinal tables, and structured arguments such as device configs, TLV results and
 * maps pass through PaymentMapper helpers first. The adapter keeps no state besides target and
 * forwards each event synchronously, in the order the controller raises them.
 */
package app.payment4;

import app.reader.adapter.DeviceConfig;
import app.reader.adapter.EmvSwipeController2;
import app.reader.adapter.EmvSwipeController3;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Package-private and final, so instances come only from code in app.payment4 through the
 * protected constructor.
 */
final class DeviceEventAdapter2 implements EmvSwipeController3.SwipeListener {

    /**
     * target is stored without a null check; with a null target every instance-routed callback
     * throws NullPointerException, while the statically routed ones still run.
     */
    protected DeviceEventAdapter2(ReaderEvents target) {
        this.target = target;
    }

    /**
     * Not final, but only the constructor writes it in this class; every instance-routed event
     * goes to this one receiver.
     */
    private ReaderEvents target;

    @Override
    public void onReturnEncryptedData(final java.lang.String encryptedData) {
        // Sent to a static ReaderEvents handler, so the encrypted payload bypasses target entirely
        // and the instance passed to the constructor never sees it.
        ReaderEvents.handleEncryptedData(encryptedData);
    }

    @Override
    public void onWaitingForCard() {
        // Waiting-for-card and card-removed carry no data and go straight to target.
        target.handleWaitingForCard();
    }

    @Override
    public void onCardRemoved() {
        target.handleCardRemoved();
    }

    @Override
    public void onDeviceReset() {
        // Device reset is also delivered statically rather than to target.
        ReaderEvents.handleDeviceReset();
    }

    @Override
    public void onReturnEmvResult(boolean b, java.util.Hashtable<String,Object> data) {
        // The flag and table are handed on unchanged; target receives the same Hashtable reference
        // the controller supplied.
        target.handleEmvResult(b, data);
    }

    @Override
    public void onDeviceConnected() {
        target.handleDeviceConnected();
    }

    @Override
    public void onDeviceDisconnected() {
        target.handleDeviceDisconnected();
    }

    @Override
    public void onSessionError(final EmvSwipeController2.SessionError sessionError, final String reason) {
        // Starts as null, so a null sessionError, or a table value with no matching case, still
        // reaches target as null instead of the event being dropped.
        ReaderEvents.ReaderEvent converted = null;
        // sessionErrorOrdinals() is indexed by the controller enum's ordinal, and the stored value
        // selects the case; for example a stored 3 yields INVALID_VENDOR_TOKEN. The table needs an
        // entry for every ordinal, or the array access throws ArrayIndexOutOfBoundsException.
        if (sessionError != null)
            switch (PaymentMapper.sessionErrorOrdinals()[sessionError.ordinal()]) {
                case 1:
                    converted = ReaderEvents.ReaderEvent.FIRMWARE_NOT_SUPPORTED;
                    break;
                case 2:
                    converted = ReaderEvents.ReaderEvent.INVALID_SESSION;
                    break;
                case 3:
                    converted = ReaderEvents.ReaderEvent.INVALID_VENDOR_TOKEN;
                    break;
                case 4:
                    converted = ReaderEvents.ReaderEvent.SESSION_NOT_INITIALIZED;
                    break;
            }
        // Called exactly once per callback, even when converted is null, so target must accept a
        // null event alongside the reason text.
        target.handleSessionError(converted, reason);
    }

    @Override
    public void onWaitingForPin() {
        target.handleWaitingForPin();
    }

    /**
     * Empty body: PIN entry completion is forwarded neither to target nor to ReaderEvents, so
     * nothing downstream observes it.
     */
    @Override
    public void onPinEntryComplete() {

    }

    @Override
    public void onReturnCheckCardResult(final boolean connected, final java.util.Hashtable<String,Object> cardInfo) {
        target.handleCheckCardResult(connected, cardInfo);
    }

    @Override
    public void onRequestFinalConfirm() {
        target.handleFinalConfirm();
    }

    @Override
    public void onRequestSelectApplication(java.lang.String[] applications) {
        // Application choices go to a static handler; target is never told that an application
        // must be selected.
        ReaderEvents.handleSelectApplication(applications);
    }

    @Override
    public void onRequestAmount() {
        target.handleAmountRequest();
    }

    @Override
    public void onReturnStartEmvResult(final boolean started, java.util.Hashtable<String,Object> info) {
        target.handleStartEmvResult(started, info);
    }

    @Override
    public void onReturnSetAutoConfigResult(boolean autoConfigSet) {
        target.handleAutoConfigResult(autoConfigSet);
    }

    @Override
    public void onReturnDeviceInfo(java.util.Hashtable<String,Object> deviceInfo) {
        // deviceInfo is rewritten by PaymentMapper.convertResults before delivery, so target sees
        // the mapped form, not the raw controller table.
        target.handleDeviceInfo(PaymentMapper.convertResults(deviceInfo));
    }

    @Override
    public void onRequestPinEntry() {
        target.handlePinEntryRequest();
    }

    @Override
    public void onRequestSelectAccount(java.lang.String[] accountTypes) {
        // Account selection is likewise routed statically, not to target.
        ReaderEvents.handleSelectAccount(accountTypes);
    }

    @Override
    public void onRequestTransactionComplete() {
        target.handleTransactionComplete();
    }

    @Override
    public void onReturnPinResult(boolean pinResult, java.util.Hashtable<String,Object> cardResponse) {
        // The PIN flag and card response table pass through as received.
        target.handlePinResult(pinResult, cardResponse);
    }

    @Override
    public void onReturnPinStatus(boolean pinStatus) {
        target.handlePinStatus(pinStatus);
    }

    @Override
    public void onReturnTransactionInfo(boolean swiped, java.lang.String cardHolderName, java.lang.String pan, int expiry) {
        // All four values pass straight through; expiry stays the int the controller produced.
        target.handleTransactionInfo(swiped, cardHolderName, pan, expiry);
    }

    @Override
    public void onReturnPublicKeys(final ArrayList<HashMap<String,Object>> publicKeys) {
        // The list of key maps is handed over as is, with no conversion.
        target.handlePublicKeys(publicKeys);
    }

    @Override
    public void onReturnCardDetection(final EmvSwipeController2.CardDetectionState cardDetectionState, final java.util.Hashtable<String,Object> cardResponse) {
        ReaderEvents.ConnectionEvent converted = null;
        // Same lookup scheme as onSessionError, using cardPresenceOrdinals(); table values 1 to 7
        // map in order to the seven ConnectionEvent constants below, and any other value leaves
        // converted null.
        if (cardDetectionState != null)
            switch (PaymentMapper.cardPresenceOrdinals()[cardDetectionState.ordinal()]) {
                case 1:
                    converted = ReaderEvents.ConnectionEvent.WAITING_FOR_CARD;
                    break;
                case 2:
                    converted = ReaderEvents.ConnectionEvent.CARD_DETECTED;
                    break;
                case 3:
                    converted = ReaderEvents.ConnectionEvent.WAITING_CARD_REMOVAL;
                    break;
                case 4:
                    converted = ReaderEvents.ConnectionEvent.CARD_REMOVED;
                    break;
                case 5:
                    converted = ReaderEvents.ConnectionEvent.TIMEOUT;
                    break;
                case 6:
                    converted = ReaderEvents.ConnectionEvent.CARD_NOT_SUPPORTED;
                    break;
                case 7:
                    converted = ReaderEvents.ConnectionEvent.MULTIPLE_CARD_DETECTED;
                    break;
            }
        target.handleCardDetection(converted, cardResponse);
    }

    @Override
    public void onRequestCardInput(final EmvSwipeController2.CardEntryMode cardInput) {
        ReaderEvents.EntryMode entryMode = null;
        // entryModeOrdinals() values 1 to 8 select the eight entry modes; for example an entry
        // mode whose table value is 6 becomes INSERT_OR_TAP. A null cardInput skips the lookup and
        // sends null.
        if (cardInput != null)
            switch (PaymentMapper.entryModeOrdinals()[cardInput.ordinal()]) {
                case 1:
                    entryMode = ReaderEvents.EntryMode.SWIPE;
                    break;
                case 2:
                    entryMode = ReaderEvents.EntryMode.INSERT;
                    break;
                case 3:
                    entryMode = ReaderEvents.EntryMode.TAP;
                    break;
                case 4:
                    entryMode = ReaderEvents.EntryMode.SWIPE_OR_INSERT;
                    break;
                case 5:
                    entryMode = ReaderEvents.EntryMode.SWIPE_OR_TAP;
                    break;
                case 6:
                    entryMode = ReaderEvents.EntryMode.INSERT_OR_TAP;
                    break;
                case 7:
                    entryMode = ReaderEvents.EntryMode.SWIPE_OR_INSERT_OR_TAP;
                    break;
                case 8:
                    entryMode = ReaderEvents.EntryMode.MANUAL_PAN_ENTRY;
                    break;
            }
        target.handleCardInputRequest(entryMode);
    }

    @Override
    public void onReturnDetectDeviceChange(boolean detected) {
        target.handleDeviceChange(detected);
    }

    @Override
    public void onReturnTlvResult(final EmvSwipeController2.TlvResult tlvResult) {
        // The TlvResult is converted by PaymentMapper.toReadResult, the same conversion
        // onReturnTlvError uses, so success and error paths report the same result type.
        target.handleTlvResult(PaymentMapper.toReadResult(tlvResult));
    }

    @Override
    public void onReturnCheckCard(java.util.Hashtable<String,Object> cardStatus) {
        // Card-check data goes to a static handler, not to target.
        ReaderEvents.handleCheckCard(cardStatus);
    }

    @Override
    public void onReturnCardStatus(final EmvSwipeController2.CardDetectionResult swipeStatus, final java.util.Hashtable<String,Object> cardResponse) {
        ReaderEvents.CardStatus converted = null;
        // In swipeStatusOrdinals(), values 5 and 8 both collapse to MSR, while 7 and 9, like
        // anything outside 1 to 12, leave converted null.
        if (swipeStatus != null)
            switch (PaymentMapper.swipeStatusOrdinals()[swipeStatus.ordinal()]) {
                case 1:
                    converted = ReaderEvents.CardStatus.NO_CARD;
                    break;
                case 2:
                    converted = ReaderEvents.CardStatus.INSERTED_CARD;
                    break;
                case 3:
                    converted = ReaderEvents.CardStatus.NOT_ICC;
                    break;
                case 4:
                    converted = ReaderEvents.CardStatus.BAD_SWIPE;
                    break;
                case 5:
                case 8:
                    converted = ReaderEvents.CardStatus.MSR;
                    break;
                case 6:
                    converted = ReaderEvents.CardStatus.MAG_HEAD_FAIL;
                    break;
                case 10:
                    converted = ReaderEvents.CardStatus.USE_ICC_CARD;
                    break;
                case 11:
                    converted = ReaderEvents.CardStatus.TAP_CARD_DETECTED;
                    break;
                case 12:
                    converted = ReaderEvents.CardStatus.MANUAL_PAN_ENTRY;
                    break;
            }
        target.handleCardStatus(converted, cardResponse);
    }

    @Override
    public void onRequestCancel() {
        target.handleCancelRequest();
    }

    @Override
    public void onReturnCardResult(final DeviceConfig cardCfVersion) {
        // The DeviceConfig becomes ReaderEvents.DeviceSettings through
        // PaymentMapper.toDeviceSettings, the same conversion onReturnApduResults applies to each
        // element.
        target.handleCardResult(PaymentMapper.toDeviceSettings(cardCfVersion));
    }

    @Override
    public void onRequestRemoveCard() {
        // The remove-card request is delivered statically and skips target.
        ReaderEvents.handleRemoveCardRequest();
    }

    @Override
    public void onReturnTransactionResult(final EmvSwipeController2.TransactionResult transactionResult, java.util.Hashtable<String,Object> decodeData) {
        ReaderEvents.TransactionResult converted = null;
        // transactionOutcomeOrdinals() values 3 and 8 both become DECLINED, so target cannot tell
        // those two controller outcomes apart; values 1 to 17 are all mapped and anything else
        // yields null.
        if (transactionResult != null)
            switch (PaymentMapper.transactionOutcomeOrdinals()[transactionResult.ordinal()]) {
                case 1:
                    converted = ReaderEvents.TransactionResult.APPROVED;
                    break;
                case 2:
                    converted = ReaderEvents.TransactionResult.TERMINATED;
                    break;
                case 3:
                    converted = ReaderEvents.TransactionResult.DECLINED;
                    break;
                case 4:
                    converted = ReaderEvents.TransactionResult.CANCELED_OR_TIMEOUT;
                    break;
                case 5:
                    converted = ReaderEvents.TransactionResult.CAPK_FAIL;
                    break;
                case 6:
                    converted = ReaderEvents.TransactionResult.NOT_ICC;
                    break;
                case 7:
                    converted = ReaderEvents.TransactionResult.CARD_BLOCKED;
                    break;
                case 8:
                    converted = ReaderEvents.TransactionResult.DECLINED;
                    break;
                case 9:
                    converted = ReaderEvents.TransactionResult.CARD_NOT_SUPPORTED;
                    break;
                case 10:
                    converted = ReaderEvents.TransactionResult.MISSING_MANDATORY_DATA;
                    break;
                case 11:
                    converted = ReaderEvents.TransactionResult.NO_EMV_APPS;
                    break;
                case 12:
                    converted = ReaderEvents.TransactionResult.INVALID_ICC_DATA;
                    break;
                case 13:
                    converted = ReaderEvents.TransactionResult.CONDITION_NOT_SATISFIED;
                    break;
                case 14:
                    converted = ReaderEvents.TransactionResult.APPLICATION_BLOCKED;
                    break;
                case 15:
                    converted = ReaderEvents.TransactionResult.ICC_CARD_REMOVED;
                    break;
                case 16:
                    converted = ReaderEvents.TransactionResult.CANCELED;
                    break;
                case 17:
                    converted = ReaderEvents.TransactionResult.TIMEOUT;
                    break;
            }
        target.handleTransactionResult(converted, decodeData);
    }

    @Override
    public void onRequestAudioStop() {
        // Audio stop is delivered statically.
        ReaderEvents.handleAudioStop();
    }

    @Override
    public void onReturnAmountConfirmation(boolean confirmed, java.lang.String amount) {
        target.handleAmountConfirmation(confirmed, amount);
    }

    @Override
    public void onRequestInsertCard() {
        target.handleInsertCardRequest();
    }

    @Override
    public void onReturnEmvData(final java.lang.String formattedTLV) {
        target.handleEmvData(formattedTLV);
    }

    @Override
    public void onError(final EmvSwipeController2.ErrorCode errorState, final String exception) {
        ReaderEvents.ErrorCode converted = null;
        // In errorCodeOrdinals(), values 6 to 9 all become INPUT_INVALID, and 4 has no case, so
        // that controller error reaches target as a null code with only the exception text to
        // describe it.
        if (errorState != null)
            switch (PaymentMapper.errorCodeOrdinals()[errorState.ordinal()]) {
                case 1:
                    converted = ReaderEvents.ErrorCode.UNKNOWN;
                    break;
                case 2:
                    converted = ReaderEvents.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case 3:
                    converted = ReaderEvents.ErrorCode.TIMEOUT;
                    break;
                case 5:
                    converted = ReaderEvents.ErrorCode.DEVICE_BUSY;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                    converted = ReaderEvents.ErrorCode.INPUT_INVALID;
                    break;
                case 10:
                    converted = ReaderEvents.ErrorCode.CASHBACK_NOT_SUPPORTED;
                    break;
                case 11:
                    converted = ReaderEvents.ErrorCode.CRC_ERROR;
                    break;
                case 12:
                    converted = ReaderEvents.ErrorCode.COMM_ERROR;
                    break;
                case 13:
                    converted = ReaderEvents.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
                    break;
                case 14:
                    converted = ReaderEvents.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                case 15:
                    converted = ReaderEvents.ErrorCode.COMM_LINK_UNINITIALIZED;
                    break;
                case 16:
                    converted = ReaderEvents.ErrorCode.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE;
                    break;
                case 17:
                    converted = ReaderEvents.ErrorCode.USB_DEVICE_NOT_FOUND;
                    break;
                case 18:
                    converted = ReaderEvents.ErrorCode.USB_DEVICE_PERMISSION_DENIED;
                    break;
                case 19:
                    converted = ReaderEvents.ErrorCode.USB_NOT_SUPPORTED;
                    break;
            }
        target.handleError(converted, exception);
    }

    @Override
    public void onReturnSendResult(boolean sent, java.lang.String apdu) {
        // A fresh table per call carries the APDU under "apdu"; Hashtable rejects null values, so
        // a null apdu makes put throw NullPointerException before target is reached.
        final Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("apdu", apdu);
        // Shares handleApduResult with onReturnAudioResult; this path never adds "apduLength", so
        // target can tell the two sources apart by that key.
        target.handleApduResult(sent, info);
    }

    @Override
    public void onDisplayMessage(final EmvSwipeController2.DisplayMessage displayMessage) {
        ReaderEvents.DisplayMessage converted = null;
        // uiMessageOrdinals() is sparse here: only the table values listed below map to a
        // DisplayMessage, and gaps such as 1, 2, 5, 6, 15, 17, 22, 23, 25 to 27 or 37 to 41
        // produce null. For example a value of 24 gives PROCESSING.
        if (displayMessage != null)
            switch (PaymentMapper.uiMessageOrdinals()[displayMessage.ordinal()]) {
                case 3:
                    converted = ReaderEvents.DisplayMessage.APPROVED;
                    break;
                case 4:
                    converted = ReaderEvents.DisplayMessage.CALL_YOUR_BANK;
                    break;
                case 7:
                    converted = ReaderEvents.DisplayMessage.DECLINED;
                    break;
                case 8:
                    converted = ReaderEvents.DisplayMessage.ENTER_AMOUNT;
                    break;
                case 9:
                    converted = ReaderEvents.DisplayMessage.ENTER_PIN;
                    break;
                case 10:
                    converted = ReaderEvents.DisplayMessage.INCORRECT_PIN;
                    break;
                case 11:
                    converted = ReaderEvents.DisplayMessage.INSERT_CARD;
                    break;
                case 12:
                    converted = ReaderEvents.DisplayMessage.NOT_ACCEPTED;
                    break;
                case 13:
                    converted = ReaderEvents.DisplayMessage.PIN_OK;
                    break;
                case 14:
                    converted = ReaderEvents.DisplayMessage.PLEASE_WAIT;
                    break;
                case 16:
                    converted = ReaderEvents.DisplayMessage.REMOVE_CARD;
                    break;
                case 18:
                    converted = ReaderEvents.DisplayMessage.USE_MAG_STRIPE;
                    break;
                case 19:
                    converted = ReaderEvents.DisplayMessage.TRY_AGAIN;
                    break;
                case 20:
                    converted = ReaderEvents.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case 21:
                    converted = ReaderEvents.DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                case 24:
                    converted = ReaderEvents.DisplayMessage.PROCESSING;
                    break;
                case 28:
                    converted = ReaderEvents.DisplayMessage.LAST_PIN_TRY;
                    break;
                case 29:
                    converted = ReaderEvents.DisplayMessage.PRESENT_CARD;
                    break;
                case 30:
                    converted = ReaderEvents.DisplayMessage.SELECT_ACCOUNT;
                    break;
                case 31:
                    converted = ReaderEvents.DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                case 32:
                    converted = ReaderEvents.DisplayMessage.PRESENT_CARD_AGAIN;
                    break;
                case 33:
                    converted = ReaderEvents.DisplayMessage.AUTHORISING;
                    break;
                case 34:
                    converted = ReaderEvents.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                    break;
                case 35:
                    converted = ReaderEvents.DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                case 36:
                    converted = ReaderEvents.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
                case 42:
                    converted = ReaderEvents.DisplayMessage.NOT_ICC_CARD;
                    break;
                case 43:
                    converted = ReaderEvents.DisplayMessage.CARD_INSERTED;
                    break;
                case 44:
                    converted = ReaderEvents.DisplayMessage.CARD_REMOVED;
                    break;
            }
        // target receives null for every display message without a case above, not only for a null
        // argument.
        target.handleDisplayMessage(converted);
    }

    @Override
    public void onReturnTlvData(java.lang.String data) {
        target.handleTlvData(data);
    }

    @Override
    public void onReturnTlvError(final EmvSwipeController2.TlvResult tlvErrorReason, java.lang.String message) {
        // The error reason uses the same toReadResult conversion as the success path, paired with
        // the message text.
        target.handleTlvError(PaymentMapper.toReadResult(tlvErrorReason), message);
    }

    @Override
    public void onReturnOnlineResult(boolean success, java.util.Hashtable<String,Object> data) {
        target.handleOnlineResult(success, data);
    }

    @Override
    public void onReturnVasResult(final EmvSwipeController2.VasResult vasResult, java.util.Hashtable<String,Object> tlvVasData) {
        // VAS outcomes are expressed as ReaderEvents.CommandType constants, table values 1 to 7 in
        // the order listed, anything else null.
        ReaderEvents.CommandType converted = null;
        if (vasResult != null)
            switch (PaymentMapper.vasStatusOrdinals()[vasResult.ordinal()]) {
                case 1:
                    converted = ReaderEvents.CommandType.SUCCESS;
                    break;
                case 2:
                    converted = ReaderEvents.CommandType.VAS_DATA_NOT_FOUND;
                    break;
                case 3:
                    converted = ReaderEvents.CommandType.VAS_DATA_NOT_ACTIVATED;
                    break;
                case 4:
                    converted = ReaderEvents.CommandType.USER_INTERVENTION_REQUIRED;
                    break;
                case 5:
                    converted = ReaderEvents.CommandType.INCORRECT_COMMAND_DATA;
                    break;
                case 6:
                    converted = ReaderEvents.CommandType.UNSUPPORTED_APP_VERSION;
                    break;
                case 7:
                    converted = ReaderEvents.CommandType.NON_VAS_CARD_DETECTED;
                    break;
            }
        target.handleVasResult(converted, tlvVasData);
    }

    @Override
    public void onReturnApduResults(List<DeviceConfig> apduList) {
        // Builds a new list in the same order as apduList; an empty input gives an empty list, and
        // a null apduList throws at size().
        List<ReaderEvents.DeviceSettings> converted = new ArrayList<ReaderEvents.DeviceSettings>();
        for (int i = 0; i < apduList.size(); i++) {
            DeviceConfig apdu = apduList.get(i);
            converted.add(PaymentMapper.toDeviceSettings(apdu));
        }
        target.handleApduResults(converted);
    }

    @Override
    public void onReturnBatteryLevel(final EmvSwipeController2.BatteryLevel batteryLevel) {
        ReaderEvents.BatteryLevel converted = null;
        // Only table values 1 and 2 are mapped, so any other battery state also reaches target as
        // null; null therefore does not mean the argument itself was null.
        if (batteryLevel != null)
            switch (PaymentMapper.batteryLevelOrdinals()[batteryLevel.ordinal()]) {
                case 1:
                    converted = ReaderEvents.BatteryLevel.LOW;
                    break;
                case 2:
                    converted = ReaderEvents.BatteryLevel.CRITICALLY_LOW;
                    break;
            }
        target.handleBatteryLevel(converted);
    }

    @Override
    public void onReturnSessionState(boolean sessionState) {
        // Session state, encrypted settings and decision requests pass straight through to target.
        target.handleSessionState(sessionState);
    }

    @Override
    public void onReturnEncryptedSettings(java.util.Hashtable<String,Object> settings) {
        target.handleEncryptedSettings(settings);
    }

    @Override
    public void onRequestDecision() {
        target.handleDecisionRequest();
    }

    @Override
    public void onReturnConfirmResult(boolean confirmed, java.lang.String result) {
        // The confirmation result goes to a static handler and skips target.
        ReaderEvents.handleConfirmResult(confirmed, result);
    }

    @Override
    public void onReturnTerminalTime(java.lang.String terminalTime) {
        target.handleTerminalTime(terminalTime);
    }

    @Override
    public void onReturnBatchExchange(java.util.Hashtable<String,String> batchData) {
        // batchData is converted by PaymentMapper.convertMixedMap, so target receives that result
        // rather than the controller's Hashtable<String,String>.
        target.handleBatchExchange(PaymentMapper.convertMixedMap(batchData));
    }

    @Override
    public void onReturnTimeout(boolean timeoutType) {
        target.handleTimeout(timeoutType);
    }

    @Override
    public void onRequestSwipeRetry() {
        // The callback carries no flag, so target is always told true here.
        target.handleSwipeRetry(true);
    }

    @Override
    public void onReturnKeyInfo(java.util.Hashtable<String,Object> info) {
        target.handleKeyInfo(info);
    }

    @Override
    public void onReturnPrompt(java.lang.String text) {
        // Prompt text is delivered statically.
        ReaderEvents.handlePrompt(text);
    }

    @Override
    public void onReturnStatus(java.lang.String status) {
        target.handleStatus(status);
    }

    @Override
    public void onReturnAudioResult(boolean sent, java.lang.String apdu, int length) {
        // Same table as onReturnSendResult plus "apduLength", stored as a boxed Integer from
        // length; the null rule for apdu applies here too.
        final Hashtable<String, Object> info = new Hashtable<String, Object>();
        info.put("apdu", apdu);
        info.put("apduLength", length);
        target.handleApduResult(sent, info);
    }

    @Override
    public void onRequestRetry() {
        target.handleRetryRequest();
    }

    @Override
    public void onReturnCryptoResult(java.util.Hashtable<String,Object> cryptoData) {
        // Crypto data goes to a static handler and never to target.
        ReaderEvents.handleCryptoResult(cryptoData);
    }

    @Override
    public void onRequestCardOperation() {
        target.handleCardOperationRequest();
    }

    @Override
    public void onReturnCardData(java.lang.String cardData) {
        target.handleCardData(cardData);
    }

    @Override
    public void onReturnCancelResult(boolean cardCfVersion, java.lang.String error) {
        // The boolean named cardCfVersion is passed unchanged as the first argument, together with
        // the error text.
        target.handleCancelResult(cardCfVersion, error);
    }

    @Override
    public void onRequestPowerOn() {
        target.handlePowerOnRequest();
    }

    @Override
    public void onRequestCancelTransaction() {
        // The last two requests carry no data and reach target as bare notifications.
        target.handleCancelTransactionRequest();
    }
}
