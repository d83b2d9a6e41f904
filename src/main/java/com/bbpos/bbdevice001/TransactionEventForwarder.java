/*
 * Sits between an EmvSwipeController2 and one BBDeviceController: the controller calls these
 * listener methods, and most non-empty ones call a single handler method with their arguments,
 * either passed through or reshaped. Reshaping is either enum translation, where the value's
 * ordinal indexes an EnumMappings table and a switch over the stored number picks the handler
 * constant, or packing loose values into a new Hashtable under string keys, or copying
 * DeviceConfig objects through EnumMappings.copyInfo. Two callbacks answer the static
 * BBDeviceController.emvController instead of the handler, and onRequestAnotherCard only sets the
 * finished flag.
 */
package com.bbpos.bbdevice001;

import app.reader.adapter.DeviceConfig;
import app.reader.adapter.EmvSwipeController2;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapts EmvSwipeController2 listener callbacks into calls on the BBDeviceController handler.
 * Controller enums are translated through the EnumMappings tables. A null enum, or a table value
 * with no case, reaches the handler as null. Callbacks with empty bodies are dropped, and nothing
 * reaches the handler for them.
 */
final class TransactionEventForwarder implements EmvSwipeController2.EmvSwipeControllerListener {

    /**
     * The string goes to notifyFirmware as is, with no decoding and no null check.
     */
    @Override public final void onReturnEncryptedData(String data) {
        this.handler.notifyFirmware(data);
    }

    @Override public final void onWaitingForCard() {
        this.handler.waitingForCard();
    }

    /**
     * A card removal reaches the handler as notifyKeypadEvent with no arguments, so handler code
     * that must react to removal has to hook that method.
     */
    @Override public final void onCardRemoved() {
        this.handler.notifyKeypadEvent();
    }

    /**
     * The controller's reset is not passed on; the handler's onDeviceReset is reached from
     * onDeviceDisconnected below instead.
     */
    @Override public final void onDeviceReset() {
    }

    /**
     * The input source is fixed at PHONE; nothing from the controller chooses it.
     */
    @Override public final void onDeviceConnected() {
        this.handler.deviceConnected(BBDeviceController.InputSource.PHONE);
    }

    /**
     * Disconnection is reported as handler.onDeviceReset, the only place in this class that calls
     * that handler method.
     */
    @Override public final void onDeviceDisconnected() {
        this.handler.onDeviceReset();
    }

    @Override public final void onReturnSessionError(EmvSwipeController2.SessionError error, String message) {
    }

    @Override public final void onRequestSetPin() {
    }

    @Override public final void onPinEntryComplete() {
        // Finishing PIN entry at once sends an APPROVED referral result through the static
        // BBDeviceController.emvController. It does not notify this instance's handler.
        BBDeviceController.emvController.sendReferralResult(EmvSwipeController2.ReferralResult.APPROVED);
    }

    /**
     * The flag and the same table reference are handed on; this class keeps no copy of the data.
     */
    @Override public final void onReturnCheckCardResult(boolean success, Hashtable data) {
        this.handler.checkCardResult(success, data);
    }

    /**
     * A final-confirm request reaches the handler as notifyIdle, while the handler's own
     * onRequestFinalConfirm is reached from onRequestDecision further down.
     */
    @Override public final void onRequestFinalConfirm() {
        this.handler.notifyIdle();
    }

    @Override public final void onRequestSelectApplication(String[] applications) {
    }

    @Override public final void onRequestAmount() {
    }

    @Override public final void onReturnStartEmvResult(boolean success, Hashtable data) {
    }

    /**
     * Only the success flag exists here, and it is forwarded as notifyRecordRemoved.
     */
    @Override public final void onReturnSetAutoConfigResult(boolean success) {
        this.handler.notifyRecordRemoved(success);
    }

    @Override public final void onReturnDeviceInfo(Hashtable deviceInfo) {

    }

    public final void onReturnDeviceState() {

    }

    @Override public final void onRequestSelectAccount(String[] accounts) {

    }

    @Override public final void onRequestTransactionComplete() {

    }

    @Override public final void onReturnTransactionInfo(boolean success, String ksn, String atr, int atrLength) {
        // Packs the three values under the keys ksn, atr and atrLength, with the length as a
        // decimal string, so 19 becomes "19". Hashtable rejects null values, so a null ksn or atr
        // throws NullPointerException before the handler is called.
        Hashtable info;
        (info = new Hashtable()).put("ksn", ksn);
        info.put("atr", atr);
        info.put("atrLength", String.valueOf(atrLength));
        this.handler.notifyAtr(success, info);
    }

    /**
     * The second argument is a fixed false; no callback in this class passes true.
     */
    @Override public final void onReturnPublicKeys(ArrayList keys) {
        this.handler.publicKeys(keys, false);
    }

    @Override public final void onReturnCardDetection(EmvSwipeController2.CardDetectionState state, Hashtable data) {

    }

    @Override public final void onRequestCardInput(EmvSwipeController2.CardEntryMode mode) {
        // Stays null for a null mode, and setCardEntryMode is still called, with null.
        BBDeviceController.CheckOption checkCardMode = null;
        if (mode != null) {
            // The mode's ordinal indexes the entry-mode table, and the stored number picks the
            // case; if the table holds 4 at that ordinal, the handler gets SWIPE_OR_INSERT. A
            // stored 0, or any number outside 1 to 8, leaves checkCardMode null.
            switch (EnumMappings.getEntryModeMap()[mode.ordinal()]) {
                case 1:
                    checkCardMode = BBDeviceController.CheckOption.SWIPE;
                    break;
                case 2:
                    checkCardMode = BBDeviceController.CheckOption.INSERT;
                    break;
                case 3:
                    checkCardMode = BBDeviceController.CheckOption.TAP;
                    break;
                case 4:
                    checkCardMode = BBDeviceController.CheckOption.SWIPE_OR_INSERT;
                    break;
                case 5:
                    checkCardMode = BBDeviceController.CheckOption.SWIPE_OR_TAP;
                    break;
                case 6:
                    checkCardMode = BBDeviceController.CheckOption.INSERT_OR_TAP;
                    break;
                case 7:
                    checkCardMode = BBDeviceController.CheckOption.SWIPE_OR_INSERT_OR_TAP;
                    break;
                case 8:
                    checkCardMode = BBDeviceController.CheckOption.MANUAL_PAN_ENTRY;
                    break;
                default:
                    break;
            }
        }
        this.handler.setCardEntryMode(checkCardMode);
    }

    /**
     * Translation is done by EnumMappings.toTagStatus rather than a switch here, and
     * onReturnTlvError uses the same call.
     */
    @Override public final void onReturnTlvResult(EmvSwipeController2.TlvResult result) {
        this.handler.notifyTagStatus(EnumMappings.toTagStatus(result));
    }

    /**
     * The data table reaches the handler's onResult unchanged.
     */
    @Override public final void onReturnCheckCard(Hashtable data) {
        this.handler.onResult(data);
    }

    @Override public final void onReturnCardStatus(EmvSwipeController2.CardDetectionResult result, Hashtable data) {
        // Stays null for a null result, and the data table is still forwarded with it.
        BBDeviceController.CardStatusType checkCardResult = null;
        if (result != null) {
            // Table values 5 and 8 both give MCR. Values 7 and 9 have no case, so they reach the
            // handler as null, exactly like a null result.
            switch (EnumMappings.getCardDetectionMap()[result.ordinal()]) {
                case 1:
                    checkCardResult = BBDeviceController.CardStatusType.NO_CARD;
                    break;
                case 2:
                    checkCardResult = BBDeviceController.CardStatusType.INSERTED_CARD;
                    break;
                case 3:
                    checkCardResult = BBDeviceController.CardStatusType.NOT_ICC;
                    break;
                case 4:
                    checkCardResult = BBDeviceController.CardStatusType.BAD_SWIPE;
                    break;
                case 5:
                case 8:
                    checkCardResult = BBDeviceController.CardStatusType.MCR;
                    break;
                case 6:
                    checkCardResult = BBDeviceController.CardStatusType.MAG_HEAD_FAIL;
                    break;
                case 10:
                    checkCardResult = BBDeviceController.CardStatusType.USE_ICC_CARD;
                    break;
                case 11:
                    checkCardResult = BBDeviceController.CardStatusType.TAP_CARD_DETECTED;
                    break;
                case 12:
                    checkCardResult = BBDeviceController.CardStatusType.MANUAL_PAN_ENTRY;
                    break;
                default:
                    break;
            }
        }
        this.handler.notifyCardData(checkCardResult, data);
    }

    @Override public final void onRequestCancel() {
    }

    @Override public final void onReturnCardResult(DeviceConfig config) {
        // The DeviceConfig is converted by copyInfo, the same conversion onReturnApduResults
        // applies to each element of its list.
        this.handler.cardResult(EnumMappings.copyInfo(config));
    }

    @Override public final void onRequestRemoveCard() {
    }

    @Override public final void onReturnTransactionResult(EmvSwipeController2.TransactionResult result, Hashtable data) {
        BBDeviceController.TransactionOutcome status = null;
        if (result != null) {
            // Table values 3 and 8 both give DECLINED, and every number from 1 to 17 has a case,
            // so only a null result, a stored 0 or a number above 17 leaves status null.
            switch (EnumMappings.getTransactionStatusMap()[result.ordinal()]) {
                case 1:
                    status = BBDeviceController.TransactionOutcome.APPROVED;
                    break;
                case 2:
                    status = BBDeviceController.TransactionOutcome.TERMINATED;
                    break;
                case 3:
                case 8:
                    status = BBDeviceController.TransactionOutcome.DECLINED;
                    break;
                case 4:
                    status = BBDeviceController.TransactionOutcome.CANCELED_OR_TIMEOUT;
                    break;
                case 5:
                    status = BBDeviceController.TransactionOutcome.CAPK_FAIL;
                    break;
                case 6:
                    status = BBDeviceController.TransactionOutcome.NOT_ICC;
                    break;
                case 7:
                    status = BBDeviceController.TransactionOutcome.CARD_BLOCKED;
                    break;
                case 9:
                    status = BBDeviceController.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                case 10:
                    status = BBDeviceController.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                case 11:
                    status = BBDeviceController.TransactionOutcome.NO_EMV_APPS;
                    break;
                case 12:
                    status = BBDeviceController.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                case 13:
                    status = BBDeviceController.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                case 14:
                    status = BBDeviceController.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                case 15:
                    status = BBDeviceController.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
                case 16:
                    status = BBDeviceController.TransactionOutcome.CANCELED;
                    break;
                case 17:
                    status = BBDeviceController.TransactionOutcome.TIMEOUT;
                    break;
                default:
                    break;
            }
        }
        // Only the translated status reaches the handler; the data table passed with the result is
        // not forwarded.
        this.handler.notifyTransactionOutcome(status);
    }

    @Override public final void onRequestAudioStop() {
    }

    @Override public final void onReturnAmountConfirmation(boolean confirmed, String amount) {
        // The confirmation flag and the amount string go to notifyCardDataResult unchanged.
        this.handler.notifyCardDataResult(confirmed, amount);
    }

    @Override public final void onReturnEmvData(String data) {
        // EMV data reaches notifyTlvData, while onReturnTlvData below reaches the different
        // handler method tlvData.
        this.handler.notifyTlvData(data);
    }

    @Override public final void onError(EmvSwipeController2.ErrorCode errorCode, String message) {
        BBDeviceController.ErrorCode error = null;
        if (errorCode != null) {
            // Table value 4 has no case, so it reaches reportError as null, like 0 or numbers
            // above 14. Values 6 through 10 all collapse to INPUT_INVALID. The message is
            // forwarded even when error is null.
            switch (EnumMappings.getErrorCodeMap()[errorCode.ordinal()]) {
                case 1:
                    error = BBDeviceController.ErrorCode.UNKNOWN;
                    break;
                case 2:
                    error = BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case 3:
                    error = BBDeviceController.ErrorCode.TIMEOUT;
                    break;
                case 5:
                    error = BBDeviceController.ErrorCode.DEVICE_BUSY;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    error = BBDeviceController.ErrorCode.INPUT_INVALID;
                    break;
                case 11:
                    error = BBDeviceController.ErrorCode.CRC_ERROR;
                    break;
                case 12:
                    error = BBDeviceController.ErrorCode.COMM_ERROR;
                    break;
                case 13:
                    error = BBDeviceController.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
                    break;
                case 14:
                    error = BBDeviceController.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                default:
                    break;
            }
        }
        this.handler.reportError(error, message);
    }

    @Override public final void onReturnSendResult(boolean success, String apdu) {
        // Wraps the APDU under the key apdu only; onReturnAudioResult also reaches notifyApdu and
        // adds apduLength, so within this class only audio results carry that key.
        Hashtable h;
        (h = new Hashtable()).put("apdu", apdu);
        this.handler.notifyApdu(success, h);
    }

    @Override public final void onDisplayMessage(EmvSwipeController2.DisplayMessage m) {
        BBDeviceController.DisplayText text = null;
        if (m != null) {
            // Each number from 1 to 41 has its own DisplayText case, so only a null message, a
            // stored 0 or a number above 41 gives null; for example, a stored 9 yields ENTER_PIN.
            switch (EnumMappings.getDisplayMessageMap()[m.ordinal()]) {
                case 1:
                    text = BBDeviceController.DisplayText.AMOUNT;
                    break;
                case 2:
                    text = BBDeviceController.DisplayText.AMOUNT_OK_OR_NOT;
                    break;
                case 3:
                    text = BBDeviceController.DisplayText.APPROVED;
                    break;
                case 4:
                    text = BBDeviceController.DisplayText.CALL_YOUR_BANK;
                    break;
                case 5:
                    text = BBDeviceController.DisplayText.CANCEL_OR_ENTER;
                    break;
                case 6:
                    text = BBDeviceController.DisplayText.CARD_ERROR;
                    break;
                case 7:
                    text = BBDeviceController.DisplayText.DECLINED;
                    break;
                case 8:
                    text = BBDeviceController.DisplayText.ENTER_AMOUNT;
                    break;
                case 9:
                    text = BBDeviceController.DisplayText.ENTER_PIN;
                    break;
                case 10:
                    text = BBDeviceController.DisplayText.INCORRECT_PIN;
                    break;
                case 11:
                    text = BBDeviceController.DisplayText.INSERT_CARD;
                    break;
                case 12:
                    text = BBDeviceController.DisplayText.NOT_ACCEPTED;
                    break;
                case 13:
                    text = BBDeviceController.DisplayText.PIN_OK;
                    break;
                case 14:
                    text = BBDeviceController.DisplayText.PLEASE_WAIT;
                    break;
                case 15:
                    text = BBDeviceController.DisplayText.PROCESSING_ERROR;
                    break;
                case 16:
                    text = BBDeviceController.DisplayText.REMOVE_CARD;
                    break;
                case 17:
                    text = BBDeviceController.DisplayText.USE_CHIP_READER;
                    break;
                case 18:
                    text = BBDeviceController.DisplayText.USE_MAG_STRIPE;
                    break;
                case 19:
                    text = BBDeviceController.DisplayText.TRY_AGAIN;
                    break;
                case 20:
                    text = BBDeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case 21:
                    text = BBDeviceController.DisplayText.TRANSACTION_TERMINATED;
                    break;
                case 22:
                    text = BBDeviceController.DisplayText.TRY_ANOTHER_INTERFACE;
                    break;
                case 23:
                    text = BBDeviceController.DisplayText.ONLINE_REQUIRED;
                    break;
                case 24:
                    text = BBDeviceController.DisplayText.PROCESSING;
                    break;
                case 25:
                    text = BBDeviceController.DisplayText.WELCOME;
                    break;
                case 26:
                    text = BBDeviceController.DisplayText.PRESENT_ONLY_ONE_CARD;
                    break;
                case 27:
                    text = BBDeviceController.DisplayText.CAPK_LOADING_FAILED;
                    break;
                case 28:
                    text = BBDeviceController.DisplayText.LAST_PIN_TRY;
                    break;
                case 29:
                    text = BBDeviceController.DisplayText.INSERT_OR_TAP_CARD;
                    break;
                case 30:
                    text = BBDeviceController.DisplayText.SELECT_ACCOUNT;
                    break;
                case 31:
                    text = BBDeviceController.DisplayText.APPROVED_PLEASE_SIGN;
                    break;
                case 32:
                    text = BBDeviceController.DisplayText.TAP_CARD_AGAIN;
                    break;
                case 33:
                    text = BBDeviceController.DisplayText.AUTHORISING;
                    break;
                case 34:
                    text = BBDeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                    break;
                case 35:
                    text = BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
                    break;
                case 36:
                    text = BBDeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
                    break;
                case 37:
                    text = BBDeviceController.DisplayText.TIMEOUT;
                    break;
                case 38:
                    text = BBDeviceController.DisplayText.APPLICATION_EXPIRED;
                    break;
                case 39:
                    text = BBDeviceController.DisplayText.FINAL_CONFIRM;
                    break;
                case 40:
                    text = BBDeviceController.DisplayText.SHOW_THANK_YOU;
                    break;
                case 41:
                    text = BBDeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
                    break;
                default:
                    break;
            }
        }
        // notifyDisplay is still called when the translation gave null.
        this.handler.notifyDisplay(text);
    }

    @Override public final void onReturnTlvData(String tlv) {
        // Passed through unchanged; see onReturnEmvData for the other TLV path.
        this.handler.tlvData(tlv);
    }

    @Override public final void onReturnTlvError(EmvSwipeController2.TlvResult result, String message) {
        // Same translation as onReturnTlvResult, with the message handed on beside it to
        // notifyTagValue.
        this.handler.notifyTagValue(EnumMappings.toTagStatus(result), message);
    }

    @Override public final void onReturnOnlineResult(boolean success, Hashtable data) {
        // An online result reaches the handler as notifyEncryptedData with the same flag and
        // table.
        this.handler.notifyEncryptedData(success, data);
    }

    @Override public final void onReturnVasResult(EmvSwipeController2.VasResult result, Hashtable data) {
    }

    @Override public final void onReturnApduResults(List results) {
        // Builds a new list in the same order, each element cast to DeviceConfig and copied
        // through copyInfo. An empty input forwards an empty list; a null list throws
        // NullPointerException at size(), and an element of another type throws
        // ClassCastException, both before the handler is called.
        List converted = new ArrayList();

        for(int i = 0; i < results.size(); ++i) {
            converted.add(EnumMappings.copyInfo((DeviceConfig)results.get(i)));
        }

        this.handler.apduResults(converted);
    }

    @Override public final void onReturnBatteryLevel(EmvSwipeController2.BatteryLevel level) {
        BBDeviceController.BatteryStatus state;
        // A null level is mapped to 0, which falls to default; only stored values 1 and 2 produce
        // a status, so every other battery level is reported as null.
        switch(level != null ? EnumMappings.getBatteryLevelMap()[level.ordinal()] : 0) {
            case 1:
                state = BBDeviceController.BatteryStatus.LOW;
                break;
            case 2:
                state = BBDeviceController.BatteryStatus.CRITICALLY_LOW;
                break;
            default:
                state = null;
        }

        this.handler.reportBatteryStatus(state);
    }

    @Override public final void onReturnSessionState(boolean active) {
        // The flag is forwarded as sessionState.
        this.handler.sessionState(active);
    }

    @Override public final void onReturnEncryptedSettings(Hashtable settings) {
        // The settings table reaches encryptedSettings unchanged.
        this.handler.encryptedSettings(settings);
    }

    @Override public final void onReturnConfirmResult(boolean success, String message) {
        // The flag and the message are forwarded as notifyReadResult.
        this.handler.notifyReadResult(success, message);
    }

    @Override public final void onRequestAnotherCard() {
        // Calls nothing on the handler; the flag starts false and this class never clears it.
        this.finished = true;
    }

    @Override public final void onReturnTerminalTime(String time) {
        // The time string is forwarded as notifyRecordData.
        this.handler.notifyRecordData(time);
    }

    @Override public final void onReturnBatchExchange(Hashtable data) {

    }

    @Override public final void onReturnTimeout(boolean timedOut) {
        // The flag is forwarded as setCertStatus.
        this.handler.setCertStatus(timedOut);
    }

    @Override public final void onRequestSwipeRetry() {
        // A swipe-retry request is answered at once by reporting server connectivity as true
        // through the static emvController, and the handler is not told.
        BBDeviceController.emvController.sendServerConnectivity(true);
    }

    @Override public final void onReturnDetectDeviceChange(boolean changed) {
        // The flag is forwarded as notifyDeviceInfoPolled.
        this.handler.notifyDeviceInfoPolled(changed);
    }

    @Override public final void onReturnKeyInfo(Hashtable keyInfo) {
        // The table is forwarded as notifyUpdateResult.
        this.handler.notifyUpdateResult(keyInfo);
    }

    @Override public final void onReturnPrompt(String prompt) {
        // The prompt string reaches notifyRawDirect unchanged.
        this.handler.notifyRawDirect(prompt);
    }

    @Override public final void onReturnStatus(String status) {
        // The status string reaches notifyDataComplete unchanged.
        this.handler.notifyDataComplete(status);
    }

    @Override public final void onReturnAudioResult(boolean success, String apdu, int apduLength) {
        // Same apdu key as onReturnSendResult plus apduLength as a decimal string, so 256 becomes
        // "256"; a null apdu makes Hashtable.put throw before the handler is called.
        Hashtable result;
        (result = new Hashtable()).put("apdu", apdu);
        result.put("apduLength", String.valueOf(apduLength));
        this.handler.notifyApdu(success, result);
    }

    public final void onRequestRetry() {
        this.handler.retry();
    }

    @Override public final void onReturnCryptoResult(Hashtable result) {
        // The result table reaches notifyKeyInfo unchanged.
        this.handler.notifyKeyInfo(result);
    }

    @Override public final void onRequestCardOperation() {
        // A card-operation request reaches the handler as notifyScreenEvent, with no arguments.
        this.handler.notifyScreenEvent();
    }

    @Override public final void onReturnCardData(String data) {
        // The data string reaches notifyDataUpdate unchanged.
        this.handler.notifyDataUpdate(data);
    }

    @Override public final void onReturnCancelResult(boolean success, String message) {
        // The flag and the message are forwarded as notifyPanResult.
        this.handler.notifyPanResult(success, message);
    }

    @Override public final void onRequestInsertCard() {
        // An insert-card request reaches the handler as notifyPowerEvent, with no arguments.
        this.handler.notifyPowerEvent();
    }

    @Override public final void onRequestPowerOn() {
        this.handler.powerOn();
    }

    @Override public final void onRequestDecision() {
        // A decision request reaches the handler's onRequestFinalConfirm, while the listener's own
        // onRequestFinalConfirm goes to notifyIdle.
        this.handler.onRequestFinalConfirm();
    }

    // Callbacks of the listener that this forwarder's version did not have: dropped like the
    // empty ones above. onRequestRetry and onReturnDeviceState above are that version's own.
    @Override public final void onBatchDataDetected() {}
    @Override public final void onNoDeviceDetected() {}
    @Override public final void onRequestCheckServerConnectivity() {}
    @Override public final void onRequestClearDisplay() {}
    @Override public final void onRequestNewTransaction() {}
    @Override public final void onRequestOnlineProcess(String tlv) {}
    @Override public final void onRequestReferProcess() {}
    @Override public final void onRequestStartEmv() {}
    @Override public final void onRequestTerminalTime() {}
    @Override public final void onReturnCancelCheckCardResult(boolean isSuccess) {}
    @Override public final void onReturnCommandResult(boolean isSuccess, String message) {}
    @Override public final void onReturnEmvCommand(String command) {}
    @Override public final void onReturnEmvLoadLog(String[] logs) {}
    @Override public final void onReturnEncryptPinResult(boolean isSuccess, Hashtable data) {}
    @Override public final void onReturnMaskedPan() {}
    @Override public final void onReturnUpdateAidResult(Hashtable data) {}
    @Override public final void onSessionInitialized() {}

    /**
     * Target of every forwarding call; assigned only in the constructor and never replaced.
     */
    private BBDeviceController handler;
    /**
     * Written only by onRequestAnotherCard; this class never reads it.
     */
    protected boolean finished = false;

    /**
     * A null handler is accepted here, and the first forwarding callback would then throw
     * NullPointerException.
     */
    protected TransactionEventForwarder(BBDeviceController handler) {
        this.handler = handler;
    }
}
