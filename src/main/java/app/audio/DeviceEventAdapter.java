/*
 * Translates callbacks arriving through the implemented interface into calls on the owning
 * EmvSwipeController. Library enums are mapped onto EmvSwipeController2's TransactionResult,
 * CardReadResult, BatteryLevel, ErrorCode and DisplayMessage values, and terminal status, CAPK
 * entries and card input modes are converted through HexUtil. Many callbacks have empty bodies, so
 * their events stop here. A disconnect and some USB or audio errors also clear the static session
 * flag and session key on EmvSwipeController and reset the owner's mode before reporting, so the
 * owner's listeners already see the session closed. A ready flag records that one of three
 * specific callbacks has arrived.
 */
package app.audio;

import app.pipes.DataElement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One instance serves one owner. None of the forwarding methods checks owner for null before
 * calling it.
 */
final class DeviceEventAdapter implements com.bbpos.a.s_2.s2_2 {

    /**
     * Target of every forwarded event; assigned once in the constructor and not reassigned
     * anywhere in this class.
     */
    private EmvSwipeController owner;
    /**
     * Starts false and, within this class, is only ever set to true, by Z, g0 and w; nothing here
     * resets it.
     */
    protected boolean ready = false;


    // construction

    protected DeviceEventAdapter(EmvSwipeController owner) {
        // The owner is stored without a null check, so a null owner only fails on the first event
        // that is forwarded.
        this.owner = owner;
    }

    @Override
    public final void A(String batchData) {
        // The batch data string is passed through unchanged, with no parsing here.
        owner.onReturnBatchData(batchData);
    }

    @Override
    public final void A0(com.bbpos.a.s_2.s3_2 terminalStatus) {
        // The status goes through HexUtil.convertTerminalStatus, the same converter H0 uses, so
        // update results and read results share one mapping.
        owner.onReturnUpdateTerminalSettingResult(HexUtil.convertTerminalStatus(terminalStatus));
    }

    @Override
    public final void B() {
        // The static session state is cleared first, then the mode is reset and the session
        // released, and only then is the owner told of the disconnect, so any listener reacting to
        // onUsbDisconnected already sees no active session.
        EmvSwipeController.usingBbposSession = false;
        EmvSwipeController.sessionKey = null;
        owner.resetMode();
        owner.releaseBbposSession();
        owner.onUsbDisconnected();
    }

    /**
     * Both the status and the message are discarded; the owner receives no event for this
     * callback.
     */
    @Override
    public final void B0(com.bbpos.a.s_2.j3_2 status, String message) {

    }

    @Override
    public final void C() {
        // Forwarded with no arguments; whatever the owner clears is its own concern.
        owner.onRequestClearDisplay();
    }

    @Override
    public final void C0(com.bbpos.a.s_2.k3_2 type, Hashtable data) {

    }

    @Override
    public final void D() {
        // Forwarded with no arguments; the final confirmation answer is not handled in this class.
        owner.onRequestFinalConfirm();
    }

    @Override
    public final void D0(com.bbpos.a.s_2.t3_2 transactionResult) {
        // Null means "not reported": any constant without a case below leaves it null and the null
        // check at the end skips the owner call.
        EmvSwipeController2.TransactionResult result = null;
        // Cases map by identical name, so adding a constant on either side needs a matching case
        // here or the result is silently dropped.
        switch (transactionResult) {
            case APPLICATION_BLOCKED:
                result = EmvSwipeController2.TransactionResult.APPLICATION_BLOCKED;
                break;
            case APPROVED:
                result = EmvSwipeController2.TransactionResult.APPROVED;
                break;
            case CANCEL:
                result = EmvSwipeController2.TransactionResult.CANCEL;
                break;
            case CAPK_FAIL:
                result = EmvSwipeController2.TransactionResult.CAPK_FAIL;
                break;
            case CARD_BLOCKED:
                result = EmvSwipeController2.TransactionResult.CARD_BLOCKED;
                break;
            case CARD_NOT_SUPPORTED:
                result = EmvSwipeController2.TransactionResult.CARD_NOT_SUPPORTED;
                break;
            case CONDITION_NOT_SATISFIED:
                result = EmvSwipeController2.TransactionResult.CONDITION_NOT_SATISFIED;
                break;
            case DECLINED:
                result = EmvSwipeController2.TransactionResult.DECLINED;
                break;
            case DEVICE_ERROR:
                result = EmvSwipeController2.TransactionResult.DEVICE_ERROR;
                break;
            case ICC_CARD_REMOVED:
                result = EmvSwipeController2.TransactionResult.ICC_CARD_REMOVED;
                break;
            case INVALID_ICC_DATA:
                result = EmvSwipeController2.TransactionResult.INVALID_ICC_DATA;
                break;
            case MISSING_MANDATORY_DATA:
                result = EmvSwipeController2.TransactionResult.MISSING_MANDATORY_DATA;
                break;
            case NO_EMV_APPS:
                result = EmvSwipeController2.TransactionResult.NO_EMV_APPS;
                break;
            case NOT_ACCEPTED:
                // not forwarded to the owner
                result = EmvSwipeController2.TransactionResult.APPROVED;
                return;
            case NOT_ICC:
                result = EmvSwipeController2.TransactionResult.NOT_ICC;
                break;
            case TERMINATED:
                result = EmvSwipeController2.TransactionResult.TERMINATED;
                break;
        }
        // Each reported result carries a freshly created empty Hashtable, so the owner never
        // receives transaction data through this path.
        if (result != null)
            owner.onReturnTransactionResult(result, new Hashtable<>());
    }

    @Override
    public final void E(boolean success, Hashtable data) {

    }

    @Override
    public final void E0(com.bbpos.a.s_2.x2_2 cardReadResult, String data) {

    }

    @Override
    public final void F() {

    }

    @Override
    public final void F0(com.bbpos.a.s_2.l3_2 keypadType) {
        // The keypad type argument is ignored; the owner only learns that PIN entry is requested.
        owner.onRequestPinEntry();
    }

    @Override
    public final void G() {

    }

    @Override
    public final void G0(com.bbpos.a.s_2.x2_2 cardReadResult, Hashtable badSwipeData)
    {
        // Null again means "not reported" for any card read result without a case below.
        EmvSwipeController2.CardReadResult result = null;
        switch (cardReadResult) {
            // NO_CARD is the one renamed case, becoming NONE; every other case keeps its name.
            case NO_CARD:
                result = EmvSwipeController2.CardReadResult.NONE;
                break;
            case ICC:
                result = EmvSwipeController2.CardReadResult.ICC;
                break;
            case NOT_ICC:
                result = EmvSwipeController2.CardReadResult.NOT_ICC;
                break;
            case BAD_SWIPE:
                result = EmvSwipeController2.CardReadResult.BAD_SWIPE;
                break;
            case MCR:
                result = EmvSwipeController2.CardReadResult.MCR;
                break;
            case MAG_HEAD_FAIL:
                result = EmvSwipeController2.CardReadResult.MAG_HEAD_FAIL;
                break;
            case TAP_CARD_DETECTED:
                result = EmvSwipeController2.CardReadResult.TAP_CARD_DETECTED;
                break;
        }
        // The badSwipeData table is forwarded for every reported result, not only BAD_SWIPE, and
        // may be whatever the caller supplied, including null.
        if (result != null)
            owner.onReturnCheckCardResult(result, badSwipeData);
    }

    @Override
    public final void H(boolean headstatus, String balance) {
        // Both values are passed through unchanged.
        owner.onReturnEmvCardBalance(headstatus, balance);
    }

    @Override
    public final void H0(com.bbpos.a.s_2.s3_2 terminalStatus, String value) {
        // Same conversion as A0, plus the setting value passed through as a string.
        owner.onReturnReadTerminalSettingResult(HexUtil.convertTerminalStatus(terminalStatus), value);
    }

    @Override
    public final void I() {
        owner.onRequestTerminalTime();
    }

    @Override
    public final void I0(com.bbpos.a.s_2.m3_2 status) {

    }

    @Override
    public final void J() {
        owner.onRequestSetAmount();
    }

    @Override
    public final void J0(com.bbpos.a.s_2.v2_2 batteryLevel) {
        // Only CRITICALLY_LOW and LOW reach the owner; any other level matches no case and nothing
        // is reported.
        switch (batteryLevel) {
            case CRITICALLY_LOW:
                owner.onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
                break;
            case LOW:
                owner.onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
                break;
        }
    }

    @Override
    public final void K(boolean controlCommandFlag, Hashtable controlCommandData) {
        // The flag and table are passed through as received; K, O, U and e0 all follow this same
        // pattern.
        owner.onReturnInjectMasterKeyResult(controlCommandFlag, controlCommandData);
    }

    @Override
    public final void L() {

    }

    @Override
    public final void M(String[] emvLoadLogList) {
        // The array is forwarded as the same reference, not copied.
        owner.onReturnEmvLoadLog(emvLoadLogList);
    }

    @Override
    public final void N() {

    }

    @Override
    public final void O(boolean controlCommandFlag, Hashtable controlCommandData) {
        owner.onReturnNfcDataExchangeResult(controlCommandFlag, controlCommandData);
    }

    @Override
    public final void P(boolean flag) {

    }

    @Override
    public final void Q(Hashtable deviceInfoData) {
        owner.onReturnDeviceInfo(deviceInfoData);
    }

    @Override
    public final void R() {

    }

    @Override
    public final void S(String[] emvTransactionLogList) {
        owner.onReturnEmvTransactionLog(emvTransactionLogList);
    }

    @Override
    public final void T() {
        // Forwarded with no arguments and no change to the ready flag or session state.
        owner.onNoDeviceDetected();
    }

    @Override
    public final void U(boolean controlCommandFlag, Hashtable controlCommandData) {
        owner.onReturnEncryptDataResult(controlCommandFlag, controlCommandData);
    }

    @Override
    public final void V(boolean flag) {

    }

    @Override
    public final void W() {

    }

    @Override
    public final void X(boolean success, Hashtable data) {

    }

    @Override
    public final void Y(boolean result) {
        // The boolean result is passed through unchanged.
        owner.onReturnUpdateCAPKResult(result);
    }

    @Override
    public final void Z() {
        // Only marks readiness; unlike w, the owner is not notified.
        this.ready = true;
    }

    @Override
    public final void a(boolean flag) {

    }

    @Override
    public final void a0(String reversalData) {
        owner.onReturnReversalData(reversalData);
    }

    @Override
    public final void b(Hashtable ksnData) {
        owner.onReturnKsn(ksnData);
    }

    @Override
    public final void b0() {

    }

    @Override
    public final void c() {

    }

    @Override
    public final void c0(boolean success, Hashtable data) {

    }

    @Override
    public final void d() {

    }

    @Override
    public final void d0(boolean controlCommandFlag, Hashtable controlCommandData) {
        // The three entries are cast to String, so each must be a String or absent.
        String atr = (String) controlCommandData.get("atr");
        String length = (String) controlCommandData.get("atrLength");
        String ksn = (String) controlCommandData.get("ksn");
        // Integer.parseInt reads atrLength as decimal text; for example "17" gives 17, while ksn
        // and atr are forwarded as the raw strings.
        owner.onReturnPowerOnIccResult(controlCommandFlag, ksn, atr, Integer.parseInt(length));
    }

    @Override
    public final void e() {

    }

    @Override
    public final void e0(boolean controlCommandFlag, Hashtable controlCommandData) {
        owner.onReturnInjectSessionKeyResult(controlCommandFlag, controlCommandData);
    }

    @Override
    public final void f(String viposExchangeApdu) {
        owner.onReturnViposExchangeApduResult(viposExchangeApdu);
    }

    @Override
    public final void f0(boolean flag) {

    }

    @Override
    public final void g(boolean isSuccess, String cardData) {
        owner.onReturnEmvCardDataResult(isSuccess, cardData);
    }

    @Override
    public final void g0() {
        // Same effect as Z: readiness is recorded without an owner call.
        ready = true;
    }

    @Override
    public final void h(String tlv) {
        // The TLV string is passed through unchanged for the owner to process online.
        owner.onRequestOnlineProcess(tlv);
    }

    @Override
    public final void h0() {

    }

    @Override
    public final void i(boolean controlCommandFlag, Hashtable controlCommandData) {
        // With no data table at all, the owner still gets a result: an empty APDU and a length of
        // 0.
        if (controlCommandData == null) {
            owner.onReturnApduResult(controlCommandFlag, "", 0);
        }
        else {
            String apdu = (String) controlCommandData.get("apdu");
            // A missing apdu entry becomes the empty string, so the fallback length below is 0
            // rather than failing on null.
            if (apdu == null)
                apdu = "";
            int length;
            try {
                // Any failure here, whether a missing entry, a non-String value or non-numeric
                // text, falls back to the APDU string's character count. For example, apdu "9000"
                // with no apduLength reports 4; with apduLength "2" it reports 2.
                length = Integer.parseInt((String) controlCommandData.get("apduLength"));
            } catch (Exception e) {
                length = apdu.length();
            }
            owner.onReturnApduResult(controlCommandFlag, apdu, length);
        }
    }

    @Override
    public final void i0() {

    }

    @Override
    public final void j(List applicationList) {
        // This is a cast, not a copy: it succeeds only if the incoming list is an ArrayList, and
        // any other List implementation throws ClassCastException here.
        owner.onRequestSelectApplication((ArrayList)applicationList);
    }

    @Override
    public final void j0(boolean success, Hashtable data) {

    }

    @Override
    public final void k(boolean controlCommandFlag) {
        // The boolean is passed through unchanged.
        owner.onReturnCancelCheckCardResult(controlCommandFlag);
    }

    @Override
    public final void k0(boolean controlCommandFlag) {
        // The boolean is passed through unchanged.
        owner.onReturnPowerOffIccResult(controlCommandFlag);
    }

    @Override
    public final void l(Hashtable data) {

    }

    @Override
    public final void l0(int value, boolean flag) {

    }

    @Override
    public final void m() {
        // Forwarded with no arguments; plugging in does not touch the ready flag here.
        owner.onDevicePlugged();
    }

    @Override
    public final void m0() {

    }

    @Override
    public final void n() {

    }

    @Override
    public final void n0() {

    }

    @Override
    public final void o(String location) {
        // The location string is passed through unchanged.
        owner.onReturnCAPKLocation(location);
    }

    @Override
    public final void o0() {

    }

    @Override
    public final void p(Hashtable data) {
        // The table is forwarded as the same reference.
        owner.onReturnNfcDetectCardResult(data);
    }

    @Override
    public final void p0(boolean success, Hashtable data) {

    }

    @Override
    public final void q(boolean flag) {

    }

    @Override
    public final void q0(int value) {

    }

    @Override
    public final void r() {

    }

    @Override
    public final void r0(boolean result) {
        // The boolean is passed through unchanged.
        owner.onReturnIntegrityCheckResult(result);
    }

    @Override
    public final void s(Hashtable controlCommandData) {
        // The table is forwarded as the same reference.
        owner.onReturnEncryptPinResult(controlCommandData);
    }

    @Override
    public final void s0(Hashtable viposBatchExchangeApdu) {
        owner.onReturnViposBatchExchangeApduResult(viposBatchExchangeApdu);
    }

    @Override
    public final void t(String emvReport) {
        owner.onReturnEmvReport(emvReport);
    }

    @Override
    public final void t0() {

    }

    @Override
    public final void u(String cardNumber) {
        owner.onReturnEmvCardNumber(cardNumber);
    }

    @Override
    public final void u0(List capkList) {
        // A new list is built, so the owner never holds the incoming list; an empty input produces
        // an empty list that is still forwarded.
        List list = new ArrayList<>();
        // Order is preserved, and each element must be a DataElement, or the cast throws before
        // the owner is called.
        for (int i=0; i<capkList.size(); i++)
            list.add(HexUtil.convertCapk((DataElement) capkList.get(i)));
        owner.onReturnCAPKList(list);
    }

    @Override
    public final void v() {
        owner.onDeviceUnplugged();
    }

    @Override
    public final void v0(com.bbpos.a.s_2.g3_2 errorCode, String message) {
        // Null means "not reported": the Bluetooth, channel buffer, serial, firmware and
        // illegal-state cases below leave it null, so those errors stop here.
        EmvSwipeController2.ErrorCode err = null;
        switch (errorCode) {
            case BLUETOOTH_PERMISSION_DENIED:
                break;
            case BTV4_NOT_SUPPORTED:
                break;
            case CASHBACK_NOT_SUPPORTED:
                err = EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED;
                break;
            case CHANNEL_BUFFER_FULL:
                break;
            case CMD_NOT_AVAILABLE:
                err = EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE;
                break;
            case CMD_NOT_SUPPORT:
                // Two library codes share one result here: CMD_NOT_SUPPORT is reported as
                // CMD_NOT_AVAILABLE, and further down WAITING_FOR_DEVICE is reported as
                // DEVICE_BUSY.
                err = EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE;
                break;
            case COMM_ERROR:
                err = EmvSwipeController2.ErrorCode.COMM_ERROR;
                break;
            case COMM_LINK_UNINITIALIZED:
                err = EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED;
                break;
            case CRC_ERROR:
                err = EmvSwipeController2.ErrorCode.CRC_ERROR;
                break;
            case DEVICE_BUSY:
                err = EmvSwipeController2.ErrorCode.DEVICE_BUSY;
                break;
            case FAIL_TO_START_AUDIO:
                // An audio start failure clears the session flag and resets the mode, but it keeps
                // the session key and does not release the session, unlike the three USB cases
                // below.
                EmvSwipeController.usingBbposSession = false;
                owner.resetMode();
                err = EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO;
                break;
            case FAIL_TO_START_BTV2:
                break;
            case FAIL_TO_START_BTV4:
                break;
            case FAIL_TO_START_SERIAL:
                break;
            case FIRMWARE_NOT_SUPPORTED:
                break;
            case ILLEGAL_STATE:
                break;
            case INPUT_INVALID:
                err = EmvSwipeController2.ErrorCode.INPUT_INVALID;
                break;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                err = EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
                break;
            case TIMEOUT:
                err = EmvSwipeController2.ErrorCode.TIMEOUT;
                break;
            case UNKNOWN:
                err = EmvSwipeController2.ErrorCode.UNKNOWN;
                break;
            case USB_DEVICE_NOT_FOUND:
                // The three USB failures tear down the session exactly as B does before the error
                // is reported, so onError runs with no active session.
                EmvSwipeController.usingBbposSession = false;
                EmvSwipeController.sessionKey = null;
                owner.resetMode();
                owner.releaseBbposSession();
                err = EmvSwipeController2.ErrorCode.USB_DEVICE_NOT_FOUND;
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                EmvSwipeController.usingBbposSession = false;
                EmvSwipeController.sessionKey = null;
                owner.resetMode();
                owner.releaseBbposSession();
                err = EmvSwipeController2.ErrorCode.USB_DEVICE_PERMISSION_DENIED;
                break;
            case USB_NOT_SUPPORTED:
                EmvSwipeController.usingBbposSession = false;
                EmvSwipeController.sessionKey = null;
                owner.resetMode();
                owner.releaseBbposSession();
                err = EmvSwipeController2.ErrorCode.USB_NOT_SUPPORTED;
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                err = EmvSwipeController2.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
                break;
            case WAITING_FOR_DEVICE:
                err = EmvSwipeController2.ErrorCode.DEVICE_BUSY;
                break;
        }
        // The message string is forwarded only when a code was mapped; for dropped codes it is
        // discarded.
        if (err != null)
            owner.onError(err, message);
    }

    @Override
    public final void w() {
        // Readiness is set before onUsbConnected, so owner code that runs inside that callback
        // already sees ready as true.
        this.ready = true;
        owner.onUsbConnected();
    }

    @Override
    public final void w0(com.bbpos.a.s_2.r3_2 status, String message) {

    }

    @Override
    public final void x(Hashtable emvReportListData) {
        owner.onReturnEmvReportList(emvReportListData);
    }

    @Override
    public final void x0(DataElement capkDetail) {
        // A single CAPK goes through the same HexUtil.convertCapk as each entry in u0.
        owner.onReturnCAPKDetail(HexUtil.convertCapk(capkDetail));
    }

    @Override
    public final void y() {

    }

    @Override
    public final void y0(com.bbpos.a.s_2.a3_2 displayMessage) {
        // Null means "not reported" for any display message without a case.
        EmvSwipeController2.DisplayMessage msg = null;
        switch (displayMessage) {
            case AMOUNT:
                msg = EmvSwipeController2.DisplayMessage.AMOUNT;
                break;
            case AMOUNT_OK_OR_NOT:
                msg = EmvSwipeController2.DisplayMessage.AMOUNT_OK_OR_NOT;
                break;
            case APPROVED:
                msg = EmvSwipeController2.DisplayMessage.APPROVED;
                break;
            case APPROVED_PLEASE_SIGN:
                msg = EmvSwipeController2.DisplayMessage.APPROVED_PLEASE_SIGN;
                break;
            case AUTHORISING:
                msg = EmvSwipeController2.DisplayMessage.AUTHORISING;
                break;
            case CALL_YOUR_BANK:
                msg = EmvSwipeController2.DisplayMessage.CALL_YOUR_BANK;
                break;
            case CANCEL_OR_ENTER:
                msg = EmvSwipeController2.DisplayMessage.CANCEL_OR_ENTER;
                break;
            case CAPK_LOADING_FAILED:
                msg = EmvSwipeController2.DisplayMessage.CAPK_LOADING_FAILED;
                break;
            case CARD_ERROR:
                msg = EmvSwipeController2.DisplayMessage.CARD_ERROR;
                break;
            case DECLINED:
                msg = EmvSwipeController2.DisplayMessage.DECLINED;
                break;
            case ENTER_AMOUNT:
                msg = EmvSwipeController2.DisplayMessage.ENTER_AMOUNT;
                break;
            case ENTER_PIN:
                msg = EmvSwipeController2.DisplayMessage.ENTER_PIN;
                break;
            case INCORRECT_PIN:
                msg = EmvSwipeController2.DisplayMessage.INCORRECT_PIN;
                break;
            case INSERT_CARD:
                msg = EmvSwipeController2.DisplayMessage.INSERT_CARD;
                break;
            case INSERT_OR_SWIPE_CARD:
                msg = EmvSwipeController2.DisplayMessage.INSERT_OR_SWIPE_CARD;
                break;
            case INSERT_OR_TAP_CARD:
                msg = EmvSwipeController2.DisplayMessage.INSERT_OR_TAP_CARD;
                break;
            case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                msg = EmvSwipeController2.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                break;
            case LAST_PIN_TRY:
                msg = EmvSwipeController2.DisplayMessage.LAST_PIN_TRY;
                break;
            case MULTIPLE_CARDS_DETECTED:

                // This case calls the owner directly and leaves msg null, so the shared call at
                // the end does not report it a second time.
                owner.onRequestDisplayText(EmvSwipeController2.DisplayMessage.MULTIPLE_CARDS_DETECTED);
                break;
            case NOT_ACCEPTED:
                msg = EmvSwipeController2.DisplayMessage.NOT_ACCEPTED;
                break;
            case ONLINE_REQUIRED:
                msg = EmvSwipeController2.DisplayMessage.ONLINE_REQUIRED;
                break;
            case PIN_OK:
                msg = EmvSwipeController2.DisplayMessage.PIN_OK;
                break;
            case PLEASE_WAIT:
                msg = EmvSwipeController2.DisplayMessage.PLEASE_WAIT;
                break;
            case PRESENT_ONLY_ONE_CARD:
                msg = EmvSwipeController2.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                break;
            case PROCESSING:
                msg = EmvSwipeController2.DisplayMessage.PROCESSING;
                break;
            case PROCESSING_ERROR:
                msg = EmvSwipeController2.DisplayMessage.PROCESSING_ERROR;
                break;
            case REFER_TO_YOUR_PAYMENT_DEVICE:
                msg = EmvSwipeController2.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                break;
            case REMOVE_CARD:
                msg = EmvSwipeController2.DisplayMessage.REMOVE_CARD;
                break;
            case SELECT_ACCOUNT:
                msg = EmvSwipeController2.DisplayMessage.SELECT_ACCOUNT;
                break;
            case TAP_CARD_AGAIN:
                msg = EmvSwipeController2.DisplayMessage.TAP_CARD_AGAIN;
                break;
            case TRANSACTION_TERMINATED:
                msg = EmvSwipeController2.DisplayMessage.TRANSACTION_TERMINATED;
                break;
            case TRY_AGAIN:
                msg = EmvSwipeController2.DisplayMessage.TRY_AGAIN;
                break;
            case TRY_ANOTHER_INTERFACE:
                msg = EmvSwipeController2.DisplayMessage.TRY_ANOTHER_INTERFACE;
                break;
            case USE_CHIP_READER:
                msg = EmvSwipeController2.DisplayMessage.USE_CHIP_READER;
                break;
            case USE_MAG_STRIPE:
                msg = EmvSwipeController2.DisplayMessage.USE_MAG_STRIPE;
                break;
            case WELCOME:
                msg = EmvSwipeController2.DisplayMessage.WELCOME;
                break;
        }
        // Every other mapped message is reported here, once per callback.
        if (msg != null)
            owner.onRequestDisplayText(msg);
    }

    @Override
    public final void z(String data) {
        // The data string is passed through unchanged.
        owner.onRequestVerifyId(data);
    }

    @Override
    public final void z0(com.bbpos.a.s_2.w2_2 cardInputMode) {
        // The input mode is converted by HexUtil.convertCardInputMode before the owner is told to
        // wait for a card.
        owner.onWaitingForCard(HexUtil.convertCardInputMode(cardInputMode));
    }

    /**
     * This no-argument overload is ignored, while f(String) forwards an APDU result; the two are
     * told apart only by their parameters.
     */
    @Override
    public final void f() {

    }

    @Override
    public final void l() {
        // The no-argument l reports an audio interruption, while l(Hashtable) above drops its
        // data.
        owner.onAudioInterrupted();
    }

}
