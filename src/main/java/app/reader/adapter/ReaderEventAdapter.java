/*
 * Implements the card reader library's listener interface and forwards most callbacks to a single
 * EmvSwipeController, translating library enum values into EmvSwipeController2 enums on the way.
 * Plain events pass straight through, and several typed arguments are converted through
 * ParamConverter first. Three callbacks (O0, R0, Y0) go through lazily built static int tables
 * that turn a library enum ordinal into a fixed case number for a switch. Callbacks that tear down
 * the connection clear the static EmvSwipeController fields externalMode and ackData, then reset
 * and close the controller, and only then report. Many callbacks have empty bodies and are
 * dropped, and the finished flag is the only other per-instance state.
 */
package app.reader.adapter;

import com.bbpos.bbdevice001.BBDeviceController;
import com.bbpos.bbdevice001.RecordList;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapts the card reader library's listener callbacks into EmvSwipeController
 * callback methods.
 */
final class ReaderEventAdapter implements BBDeviceController.BBDeviceControllerListener {
    /**
     * The single target of every forwarded event; it is assigned only in the constructor and never
     * replaced, so a null controller makes the first forwarding callback throw
     * NullPointerException.
     */
    private EmvSwipeController controller;
    /**
     * Starts false for each new adapter and is set to true by Z, w and v; nothing in this class
     * sets it back to false.
     */
    protected boolean finished = false;

    /**
     * The class is final and package-private, so only code in this package can build an adapter;
     * the controller is stored without any check.
     */
    protected ReaderEventAdapter(EmvSwipeController controller) {
        this.controller = controller;
    }

    @Override
    public final void A(String s) {
        // The string reaches the controller exactly as received, with no parsing or null check
        // here.
        controller.onReturnViposExchangeApduResult(s);
    }

    /**
     * The indicator state is discarded; no controller method is called.
     */
    @Override
    public final void A0(BBDeviceController.IndicatorState type) {
    }

    @Override
    public final void B() {
        // Both static EmvSwipeController fields are cleared before the controller is reset, so
        // anything resetState reads already sees the cleared values.
        EmvSwipeController.externalMode = false;
        EmvSwipeController.ackData = null;
        controller.resetState();
        // closeDevice runs after resetState and before the listener is told, so the listener hears
        // of the disconnect only once the device is closed; the USB error cases in U0 repeat this
        // same order.
        controller.closeDevice();
        controller.onUsbDisconnected();
    }

    @Override
    public final void B0(BBDeviceController.CheckOption checkOption) {
        // ParamConverter turns the library's check option into the controller's waiting-state
        // value before it is forwarded.
        controller.onWaitingForCard(ParamConverter.convertWaitingState(checkOption));
    }

    /**
     * Consumed without forwarding, as are the other empty overrides below.
     */
    @Override
    public final void C() {
    }

    @Override
    public final void C0(boolean b) {
    }

    @Override
    public final void D() {
        // No arguments arrive, so the controller must fetch any batch data itself through a later
        // call.
        controller.onBatchDataDetected();
    }

    @Override
    public final void D0() {
        controller.onReversalDataDetected();
    }

    @Override
    public final void E(boolean b, Hashtable hashtable) {

        // The map must hold the keys "atr", "atrLength" and "ksn". A null map throws
        // NullPointerException here, unlike i, which guards against null.
        String atr = (String) hashtable.get("atr");
        // Integer.parseInt throws NumberFormatException when "atrLength" is missing or not a
        // decimal string, so the controller is never called in that case. For example, "12" gives
        // 12, while a missing key aborts the whole callback.
        int atrLength = Integer.parseInt((String) hashtable.get("atrLength"));
        String ksn = (String) hashtable.get("ksn");
        // The argument order changes here: the library gives the flag and then the map, while the
        // controller takes the flag, ksn, atr and the parsed length.
        controller.onReturnPowerOnIccResult(b, ksn, atr, atrLength);
    }

    @Override
    public final void E0(BBDeviceController.NfcDetectionStatus apduType, Hashtable atrData) {
        // Only the detection status is converted; the map is passed on as received, without
        // reading any keys.
        controller.onReturnNfcDetectCardResult(ParamConverter.convertNfcType(apduType), atrData);
    }

    @Override
    public final void F() {
    }

    @Override
    public final void F0() {
        controller.onRequestSetAmount();
    }

    @Override
    public final void G() {
    }

    @Override
    public final void G0(BBDeviceController.SessionError dataField, String s) {
        // The session error type is translated by ParamConverter; the message string passes
        // through unchanged.
        controller.onSessionError(ParamConverter.convertSessionErrorType(dataField), s);
    }

    @Override
    public final void H(boolean b, String s) {
        // The flag and the string are forwarded as given, with no check of either.
        controller.onReturnEmvCardNumber(b, s);
    }

    @Override
    public final void H0(BBDeviceController.TagStatus keyType) {
        // The same converter is used for the read result in P0, so both terminal-setting callbacks
        // share one mapping of TagStatus.
        controller.onReturnUpdateTerminalSettingResult(ParamConverter.convertTerminalSetting(keyType));
    }

    @Override
    public final void I() {
        controller.onRequestClearDisplay();
    }

    @Override
    public final void I0(boolean b, Hashtable hashtable) {
        // Both the flag and the map go through untouched; the controller sees the library's own
        // map.
        controller.onReturnInjectMasterKeyResult(b, hashtable);
    }

    @Override
    public final void J() {
        controller.onEnterStandbyMode();
    }

    @Override
    public final void J0(BBDeviceController.VasResult type, Hashtable hashtable) {
        // ParamConverter translates the VAS result type; the map is passed through.
        controller.onReturnVasResult(ParamConverter.convertResultType(type), hashtable);
    }

    @Override
    public final void K(boolean b, Hashtable data) {
        // The flag and the map are forwarded unchanged.
        controller.onReturnNfcDataExchangeResult(b, data);
    }

    @Override
    public final void K0(boolean b) {
    }

    @Override
    public final void L() {
    }

    @Override
    public final void L0() {
        controller.onNoDeviceDetected();
    }

    @Override
    public final void M(String[] tlv) {
        controller.onReturnEmvLoadLog(tlv);
    }

    /**
     * The selection result and index are discarded without reaching the controller.
     */
    @Override
    public final void M0(BBDeviceController.SelectionResult type, int i) {
    }

    @Override
    public final void N() {
        controller.onSessionInitialized();
    }

    @Override
    public final void N0() {
        controller.onRequestFinalConfirm();
    }

    @Override
    public final void O(boolean b, Hashtable data) {
        // The flag and the map are forwarded unchanged.
        controller.onReturnEncryptPinResult(b, data);
    }

    /**
     * Lazily filled lookup from a CardStatusType ordinal to the case number switched on in O0; it
     * stays null until buildCardDetectMap first runs.
     */
    private static int[] cardDetectMap;

    // Maps the library's enum ordinals to fixed case numbers.
    private static int[] buildCardDetectMap() {
        // Once the table is stored, later calls return it directly instead of rebuilding it.
        if (cardDetectMap != null) return cardDetectMap;
        // The array is sized by the enum's constant count at run time, so every ordinal indexes in
        // range. Slots not assigned below stay 0, and 0 matches no case in O0.
        int[] map = new int[BBDeviceController.CardStatusType.values().length];
        // Each assignment has its own try, so a constant that the loaded library lacks
        // (NoSuchFieldError) leaves only its own slot at 0 while the rest of the table is still
        // filled.
        try { map[BBDeviceController.CardStatusType.BAD_SWIPE.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.INSERTED_CARD.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.KEY_ERROR.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.MAG_HEAD_FAIL.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.MANUAL_PAN_ENTRY.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.MCR.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.NOT_ICC.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.NO_CARD.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.TAP_CARD_DETECTED.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.CardStatusType.USE_ICC_CARD.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        // The table is stored only after every slot is written, so the early return never hands
        // back a partly filled table on this thread.
        cardDetectMap = map;
        return map;
    }

    @Override
    public final void O0(BBDeviceController.CardStatusType cardDetection, Hashtable decodeData) {

        // For example, INSERTED_CARD maps to 2 and is reported as INSERTED_CARD, and NO_CARD maps
        // to 1 and is reported as NONE. USE_ICC_CARD (8) and KEY_ERROR (9) have no case here, nor
        // does 0, so those statuses make no controller call.
        switch (buildCardDetectMap()[cardDetection.ordinal()]) {
            case 1:
                // In every reported case, decodeData is passed through as received and is not read
                // by the adapter.
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.NONE, decodeData);
                break;
            case 2:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.INSERTED_CARD, decodeData);
                break;
            case 3:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.NOT_ICC, decodeData);
                break;
            case 4:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.BAD_SWIPE, decodeData);
                break;
            case 5:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.MCR, decodeData);
                break;
            case 6:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.MAG_HEAD_FAIL, decodeData);
                break;
            case 7:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.TAP_CARD_DETECTED, decodeData);
                break;
            case 10:
                controller.onReturnCheckCardResultWithDecode(EmvSwipeController2.CardDetectionResult.MANUAL_PAN_ENTRY, decodeData);
                break;
        }
    }

    @Override
    public final void P(boolean b) {
    }

    @Override
    public final void P0(BBDeviceController.TagStatus keyType, String s) {
        // The same TagStatus conversion as in H0 applies; the setting value string is forwarded
        // unchanged.
        controller.onReturnReadTerminalSettingResult(ParamConverter.convertTerminalSetting(keyType), s);
    }

    @Override
    public final void Q(Hashtable hashtable) {
        // The whole map is converted by ParamConverter before forwarding, so the controller gets
        // the converted result rather than the raw table.
        controller.onReturnUpdateAidResult(ParamConverter.convertAidUpdate(hashtable));
    }

    /**
     * The PIN entry outcome and its string are discarded.
     */
    @Override
    public final void Q0(BBDeviceController.PinEntryOutcome type, String s) {
    }

    @Override
    public final void R() {
        controller.onRequestTerminalTime();
    }

    /**
     * Lazily filled lookup from a TransactionOutcome ordinal to the case number switched on in R0;
     * it stays null until buildTransResultMap first runs.
     */
    private static int[] transResultMap;

    private static int[] buildTransResultMap() {
        if (transResultMap != null) return transResultMap;
        // This is sized and guarded the same way as the card detection table: unassigned or
        // unresolvable constants keep 0, which no case in R0 handles.
        int[] map = new int[BBDeviceController.TransactionOutcome.values().length];
        try { map[BBDeviceController.TransactionOutcome.APPLICATION_BLOCKED.ordinal()] = 14; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.APPROVED.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.CANCELED.ordinal()] = 18; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.CANCELED_OR_TIMEOUT.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.CAPK_FAIL.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.CARD_BLOCKED.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.CARD_NOT_SUPPORTED.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.CONDITION_NOT_SATISFIED.ordinal()] = 13; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.DECLINED.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.DEVICE_ERROR.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.ICC_CARD_REMOVED.ordinal()] = 15; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.INVALID_ICC_DATA.ordinal()] = 12; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.MISSING_MANDATORY_DATA.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.NOT_ACCEPTED.ordinal()] = 16; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.NOT_ICC.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.NO_EMV_APPS.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.SELECT_APP_FAIL.ordinal()] = 17; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.TERMINATED.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.TransactionOutcome.TIMEOUT.ordinal()] = 19; } catch (NoSuchFieldError e) {}
        // The table is stored only after all slots are written, matching the pattern used by the
        // other two tables.
        transResultMap = map;
        return map;
    }

    @Override
    public final void R0(BBDeviceController.TransactionOutcome transactionOutcome) {

        // For example, TERMINATED maps to 2 and is reported as TERMINATED. NOT_ACCEPTED (16) has
        // its own empty case, and SELECT_APP_FAIL (17) has no case at all, so neither reaches the
        // controller.
        switch (buildTransResultMap()[transactionOutcome.ordinal()]) {
            case 1:
                // Each reported outcome carries a new empty Hashtable, so no outcome data from the
                // library travels along this path.
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.APPROVED, new Hashtable<>());
                break;
            case 2:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.TERMINATED, new Hashtable<>());
                break;
            case 3:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.DECLINED, new Hashtable<>());
                break;
            case 4:
                // The combined CANCELED_OR_TIMEOUT result stays distinct: the separate CANCELED
                // (18) and TIMEOUT (19) outcomes below map to their own results.
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.CANCELED_OR_TIMEOUT, new Hashtable<>());
                break;
            case 5:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.CAPK_FAIL, new Hashtable<>());
                break;
            case 6:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.NOT_ICC, new Hashtable<>());
                break;
            case 7:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.CARD_BLOCKED, new Hashtable<>());
                break;
            case 8:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.DEVICE_ERROR, new Hashtable<>());
                break;
            case 9:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.CARD_NOT_SUPPORTED, new Hashtable<>());
                break;
            case 10:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.MISSING_MANDATORY_DATA, new Hashtable<>());
                break;
            case 11:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.NO_EMV_APPS, new Hashtable<>());
                break;
            case 12:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.INVALID_ICC_DATA, new Hashtable<>());
                break;
            case 13:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.CONDITION_NOT_SATISFIED, new Hashtable<>());
                break;
            case 14:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.APPLICATION_BLOCKED, new Hashtable<>());
                break;
            case 15:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.ICC_CARD_REMOVED, new Hashtable<>());
                break;
            case 16:
                // NOT_ACCEPTED is not reported to the controller
                break;
            case 18:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.CANCELED, new Hashtable<>());
                break;
            case 19:
                controller.onReturnTransactionResult(EmvSwipeController2.TransactionResult.TIMEOUT, new Hashtable<>());
                break;
        }
    }

    @Override
    public final void S(String[] tlv) {
        // The TLV array is handed over as received, with no copy or null check.
        controller.onReturnEmvTransactionLog(tlv);
    }

    @Override
    public final void S0(BBDeviceController.InputSource status) {
        // The input source argument is ignored; every call requests PIN entry in the same way.
        controller.onRequestPinEntry();
    }

    @Override
    public final void T() {
        controller.onDeviceReset();
    }

    @Override
    public final void T0(RecordList.Record capkEntry) {
        // This is the same record conversion that u0 applies to each element of a list.
        controller.onReturnCapkDetail(ParamConverter.convertCapkDetail(capkEntry));
    }

    @Override
    public final void U(boolean b, Hashtable data) {
        // The flag and the map are forwarded unchanged.
        controller.onReturnEncryptDataResult(b, data);
    }

    @Override
    public final void U0(BBDeviceController.ErrorCode errorCode, String s) {
        // This switches on the enum directly rather than through a table. Any code without a case,
        // and BTV4_NOT_SUPPORTED, produce no controller call.
        switch (errorCode) {
            // Two library codes collapse into one controller code here, as DEVICE_BUSY and
            // WAITING_FOR_DEVICE do below.
            case CMD_NOT_AVAILABLE:
            case CMD_NOT_SUPPORT:
                controller.onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, s);
                break;
            case COMM_ERROR:
                controller.onError(EmvSwipeController2.ErrorCode.COMM_ERROR, s);
                break;
            case COMM_LINK_UNINITIALIZED:
                controller.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, s);
                break;
            case CRC_ERROR:
                controller.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, s);
                break;
            case DEVICE_BUSY:
            case WAITING_FOR_DEVICE:
                controller.onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, s);
                break;
            case INPUT_INVALID:
                controller.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, s);
                break;
            case CASHBACK_NOT_SUPPORTED:
                controller.onError(EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED, s);
                break;
            case TIMEOUT:
                controller.onError(EmvSwipeController2.ErrorCode.TIMEOUT, s);
                break;
            case UNKNOWN:
                controller.onError(EmvSwipeController2.ErrorCode.UNKNOWN, s);
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                controller.onError(EmvSwipeController2.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, s);
                break;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                controller.onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, s);
                break;
            case FAIL_TO_START_AUDIO:
                // This clears externalMode and resets state but, unlike the USB cases, keeps
                // ackData and does not close the device before reporting.
                EmvSwipeController.externalMode = false;
                controller.resetState();
                controller.onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, s);
                break;
            case USB_DEVICE_NOT_FOUND:
                // The teardown follows the same order as B: static fields, then reset, then close,
                // then the error. The listener is told only after closeDevice returns.
                EmvSwipeController.externalMode = false;
                EmvSwipeController.ackData = null;
                controller.resetState();
                controller.closeDevice();
                controller.onError(EmvSwipeController2.ErrorCode.USB_DEVICE_NOT_FOUND, s);
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                // This case uses the same teardown as USB_DEVICE_NOT_FOUND; only the reported
                // error code differs.
                EmvSwipeController.externalMode = false;
                EmvSwipeController.ackData = null;
                controller.resetState();
                controller.closeDevice();
                controller.onError(EmvSwipeController2.ErrorCode.USB_DEVICE_PERMISSION_DENIED, s);
                break;
            case USB_NOT_SUPPORTED:
                // This case uses the same teardown again, so all three USB failures leave the
                // controller closed with ackData cleared.
                EmvSwipeController.externalMode = false;
                EmvSwipeController.ackData = null;
                controller.resetState();
                controller.closeDevice();
                controller.onError(EmvSwipeController2.ErrorCode.USB_NOT_SUPPORTED, s);
                break;
            // This code is consumed without any controller call or state change.
            case BTV4_NOT_SUPPORTED:
                break;
            case HARDWARE_NOT_SUPPORTED:
                // The error is reported without any reset, so the controller state stays as it
                // was.
                controller.onError(EmvSwipeController2.ErrorCode.HARDWARE_NOT_SUPPORTED, s);
                break;
        }
    }

    @Override
    public final void V(boolean b) {
        // The flag is passed straight through.
        controller.onReturnPowerOffIccResult(b);
    }

    /**
     * The card status and string are discarded.
     */
    @Override
    public final void V0(BBDeviceController.CardStatusType cardDetection, String s) {
    }

    @Override
    public final void W() {
    }

    @Override
    public final void W0() {
        controller.onPowerButtonPressed();
    }

    @Override
    public final void X(boolean b, Hashtable hashtable) {
    }

    @Override
    public final void X0() {
    }

    @Override
    public final void Y(boolean b) {
        // The flag is passed straight through.
        controller.onReturnCancelCheckCardResult(b);
    }

    /**
     * Lazily filled lookup from a DisplayText ordinal to the case number switched on in Y0; it
     * stays null until buildEmvStatusMap first runs.
     */
    private static int[] emvStatusMap;

    private static int[] buildEmvStatusMap() {
        if (emvStatusMap != null) return emvStatusMap;
        // The array is sized by the DisplayText constant count; any constant not assigned below,
        // or missing at run time, keeps 0 and is dropped by Y0.
        int[] map = new int[BBDeviceController.DisplayText.values().length];
        // As in the other tables, each slot is guarded on its own, so one missing constant does
        // not stop the rest from being filled.
        try { map[BBDeviceController.DisplayText.AMOUNT.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.AMOUNT_OK_OR_NOT.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.APPLICATION_EXPIRED.ordinal()] = 38; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.APPROVED.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.APPROVED_PLEASE_SIGN.ordinal()] = 25; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.AUTHORISING.ordinal()] = 26; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.CALL_YOUR_BANK.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.CANCEL_OR_ENTER.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.CAPK_LOADING_FAILED.ordinal()] = 35; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.CARD_ERROR.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.CARD_INSERTED.ordinal()] = 43; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.CARD_REMOVED.ordinal()] = 44; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.DECLINED.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.ENTER_AMOUNT.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.ENTER_PIN.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.FINAL_CONFIRM.ordinal()] = 39; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.INCORRECT_PIN.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.INSERT_CARD.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD.ordinal()] = 23; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.INSERT_OR_TAP_CARD.ordinal()] = 21; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal()] = 27; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.LAST_PIN_TRY.ordinal()] = 30; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.MULTIPLE_CARDS_DETECTED.ordinal()] = 36; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.NOT_ACCEPTED.ordinal()] = 12; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.NOT_ICC_CARD.ordinal()] = 42; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.ONLINE_REQUIRED.ordinal()] = 34; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.PIN_OK.ordinal()] = 13; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED.ordinal()] = 41; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.PLEASE_WAIT.ordinal()] = 14; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.PRESENT_ONLY_ONE_CARD.ordinal()] = 24; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.PROCESSING.ordinal()] = 22; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.PROCESSING_ERROR.ordinal()] = 15; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 28; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.REMOVE_CARD.ordinal()] = 16; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.SELECT_ACCOUNT.ordinal()] = 32; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.SHOW_THANK_YOU.ordinal()] = 40; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.TAP_CARD_AGAIN.ordinal()] = 29; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.TIMEOUT.ordinal()] = 37; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.TRANSACTION_TERMINATED.ordinal()] = 31; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.TRY_AGAIN.ordinal()] = 19; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.TRY_ANOTHER_INTERFACE.ordinal()] = 33; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.USE_CHIP_READER.ordinal()] = 17; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.USE_MAG_STRIPE.ordinal()] = 18; } catch (NoSuchFieldError e) {}
        try { map[BBDeviceController.DisplayText.WELCOME.ordinal()] = 20; } catch (NoSuchFieldError e) {}
        // The table is stored only after all slots are written.
        emvStatusMap = map;
        return map;
    }

    @Override
    public final void Y0(BBDeviceController.DisplayText param) {
        // The table assigns each number from 1 to 44 exactly once, and each has a case that shows
        // the DisplayMessage of the same name. For example, WELCOME maps to 20 and shows WELCOME,
        // and CARD_REMOVED maps to 44 and shows CARD_REMOVED; only constants left at 0 are
        // dropped.
        switch (buildEmvStatusMap()[param.ordinal()]) {
            case 1:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AMOUNT);
                break;
            case 2:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AMOUNT_OK_OR_NOT);
                break;
            case 3:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPROVED);
                break;
            case 4:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CALL_YOUR_BANK);
                break;
            case 5:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CANCEL_OR_ENTER);
                break;
            case 6:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_ERROR);
                break;
            case 7:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.DECLINED);
                break;
            case 8:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ENTER_AMOUNT);
                break;
            case 9:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ENTER_PIN);
                break;
            case 10:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INCORRECT_PIN);
                break;
            case 11:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_CARD);
                break;
            case 12:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NOT_ACCEPTED);
                break;
            case 13:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PIN_OK);
                break;
            case 14:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PLEASE_WAIT);
                break;
            case 15:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PROCESSING_ERROR);
                break;
            case 16:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.REMOVE_CARD);
                break;
            case 17:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.USE_CHIP_READER);
                break;
            case 18:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.USE_MAG_STRIPE);
                break;
            case 19:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRY_AGAIN);
                break;
            case 20:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.WELCOME);
                break;
            case 21:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_OR_TAP_CARD);
                break;
            case 22:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PROCESSING);
                break;
            case 23:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_OR_SWIPE_CARD);
                break;
            case 24:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PRESENT_ONLY_ONE_CARD);
                break;
            case 25:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPROVED_PLEASE_SIGN);
                break;
            case 26:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.AUTHORISING);
                break;
            case 27:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
                break;
            case 28:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE);
                break;
            case 29:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TAP_CARD_AGAIN);
                break;
            case 30:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.LAST_PIN_TRY);
                break;
            case 31:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRANSACTION_TERMINATED);
                break;
            case 32:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.SELECT_ACCOUNT);
                break;
            case 33:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TRY_ANOTHER_INTERFACE);
                break;
            case 34:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.ONLINE_REQUIRED);
                break;
            case 35:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CAPK_LOADING_FAILED);
                break;
            case 36:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.MULTIPLE_CARDS_DETECTED);
                break;
            case 37:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.TIMEOUT);
                break;
            case 38:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.APPLICATION_EXPIRED);
                break;
            case 39:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.FINAL_CONFIRM);
                break;
            case 40:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.SHOW_THANK_YOU);
                break;
            case 41:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED);
                break;
            case 42:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.NOT_ICC_CARD);
                break;
            case 43:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_INSERTED);
                break;
            case 44:
                controller.onRequestDisplayText(EmvSwipeController2.DisplayMessage.CARD_REMOVED);
                break;
        }
    }

    @Override
    public final void Z() {
        // This only sets the flag; the controller is not told.
        finished = true;
    }

    @Override
    public final void a(boolean b) {
    }

    @Override
    public final void a0(BBDeviceController.PrinterResult type) {
    }

    @Override
    public final void b(Hashtable hashtable) {
        // The map is forwarded without being read.
        controller.onReturnViposBatchExchangeApduResult(hashtable);
    }

    @Override
    public final void b0() {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void c0(boolean b, Hashtable hashtable) {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void d0(boolean b, Hashtable hashtable) {
    }

    @Override
    public final void e() {
    }

    @Override
    public final void e0(boolean b, Hashtable hashtable) {
        // The flag and the map are forwarded unchanged.
        controller.onReturnKeyExchangeResult(b, hashtable);
    }

    @Override
    public final void f(String s) {
        // The string is passed through as received.
        controller.onReturnBatchData(s);
    }

    @Override
    public final void f0(boolean b) {
        // The flag is passed straight through.
        controller.onReturnUpdateCAPKResult(b);
    }

    @Override
    public final void g(boolean b, String amount) {
        // The amount stays a string; no numeric parsing happens here.
        controller.onReturnEmvCardBalance(b, amount);
    }

    @Override
    public final void g0() {
    }

    @Override
    public final void h(String s) {
        // The string is passed through as received.
        controller.onReturnCapkLocation(s);
    }

    @Override
    public final void h0() {
    }

    @Override
    public final void i(boolean b, Hashtable hashtable) {
        // A null map still produces a callback, with an empty APDU and length 0, so the controller
        // always hears a result from this method.
        if (hashtable == null) {
            controller.onReturnApduResult(b, "", 0);
            return;
        }

        String apdu = (String) hashtable.get("apdu");
        // A missing "apdu" key becomes the empty string, which keeps the length fallback below
        // from failing on null.
        if (apdu == null) {
            apdu = "";
        }

        int apduLength = 0;
        // A missing, non-numeric or non-String "apduLength" is caught and replaced by the APDU
        // string's own length. For example, apdu "9000" with no length gives 4, while an
        // "apduLength" of "2" gives 2 even though the string has 4 characters.
        try {
            apduLength = Integer.parseInt((String) hashtable.get("apduLength"));
        } catch (Exception e) {
            apduLength = apdu.length();
        }

        controller.onReturnApduResult(b, apdu, apduLength);
    }

    @Override
    public final void i0() {
    }

    @Override
    public final void j(List apps) {
        // The cast needs the library to pass an ArrayList; any other List implementation throws
        // ClassCastException before the controller is called.
        controller.onRequestSelectApplication((ArrayList) apps);
    }

    @Override
    public final void j0(boolean b, Hashtable hashtable) {
    }

    @Override
    public final void k(boolean b) {
        // The flag is passed straight through.
        controller.onReturnIntegrityCheckResult(b);
    }

    @Override
    public final void k0(boolean b) {
    }

    @Override
    public final void l(Hashtable hashtable) {
    }

    @Override
    public final void l0(int i, boolean b) {
    }

    @Override
    public final void m(boolean b, String s) {
        // The flag and the string are forwarded unchanged.
        controller.onReturnEmvCardDataResult(b, s);
    }

    @Override
    public final void m0() {
    }

    @Override
    public final void n() {
    }

    @Override
    public final void n0() {
        // No state is changed here; any handling of power-down is left to the controller.
        controller.onPowerDown();
    }

    @Override
    public final void o(String s) {
        // The string is passed through as received.
        controller.onReturnReversalData(s);
    }

    @Override
    public final void o0() {
    }

    @Override
    public final void p(Hashtable hashtable) {
        // The map is forwarded without being read.
        controller.onReturnKsn(hashtable);
    }

    @Override
    public final void p0(boolean b, Hashtable hashtable) {
    }

    @Override
    public final void q(boolean b) {
    }

    @Override
    public final void q0(int i) {
    }

    @Override
    public final void r() {
    }

    @Override
    public final void r0(boolean b) {
    }

    @Override
    public final void s(Hashtable deviceInfoData) {
        // The device info map is forwarded without being read.
        controller.onReturnDeviceInfo(deviceInfoData);
    }

    @Override
    public final void s0(Hashtable hashtable) {
        // ParamConverter converts the whole map, as with the AID update result in Q.
        controller.onReturnReadAidResult(ParamConverter.convertAidRead(hashtable));
    }

    @Override
    public final void t(String s) {
        // The string is passed through as received.
        controller.onRequestOnlineProcess(s);
    }

    @Override
    public final void t0() {
    }

    @Override
    public final void u(String emvReport) {
        // The report string is forwarded unchanged.
        controller.onReturnEmvReport(emvReport);
    }

    /**
     * Each element must be an RecordList.Record, or the cast throws. Order is kept, an empty list yields an
     * empty result, and a null list throws before the controller is called.
     */
    @Override
    public final void u0(List list) {
        List result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            result.add(ParamConverter.convertCapkDetail((RecordList.Record) list.get(i)));
        }
        // The list is passed in a single call after the loop, so if converting any element throws,
        // no list reaches the controller.
        controller.onReturnCapkList(result);
    }

    /**
     * The PIN entry result type and its map are discarded.
     */
    @Override
    public final void v(BBDeviceController.PinEntryResult type, Hashtable hashtable) {
    }

    @Override
    public final void v0(BBDeviceController.CardReadState type) {
    }

    @Override
    public final void w() {
        // The flag is set before onUsbConnected runs, so code triggered from that call already
        // sees finished as true if it reads it.
        finished = true;
        controller.onUsbConnected();
    }

    @Override
    public final void w0(BBDeviceController.BatteryStatus batteryLevel) {
        // Only LOW and CRITICALLY_LOW are reported; any other battery status is dropped with no
        // controller call.
        switch (batteryLevel) {
            case LOW:
                controller.onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
                break;
            case CRITICALLY_LOW:
                controller.onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
                break;
        }
    }

    @Override
    public final void x(Hashtable hashtable) {
        // The map is forwarded without being read.
        controller.onReturnEmvReportList(hashtable);
    }

    @Override
    public final void x0(boolean b) {
        // The flag is passed straight through.
        controller.onDeviceHere(b);
    }

    @Override
    public final void y() {
    }

    @Override
    public final void y0() {
    }

    @Override
    public final void z(String pinData) {
        // The string is forwarded as received to onRequestVerifyId.
        controller.onRequestVerifyId(pinData);
    }

    @Override
    public final void z0() {
    }

    @Override
    public final void c(boolean b, String s) {
    }

    @Override
    public final void f() {
    }

    @Override
    public final void l() {
        // No arguments are passed, so the controller decides how to start from its own state.
        controller.onRequestStartEmv();
    }

    @Override
    public final void m() {
        // No data is passed here; the controller is only told that online process data was
        // detected.
        controller.onOnlineProcessDataDetected();
    }

    @Override
    public final void v() {
        // Like Z, this only sets the flag and does not notify the controller.
        finished = true;
    }
}
