/*
 * Routes every callback of s_2.s2_2 to one PaymentController, fixed at construction. Most
 * callbacks forward their arguments unchanged, some leave the controller untouched, and the rest
 * translate an incoming enum constant into a controller enum before delegating. Translation goes
 * through lazily built int tables indexed by the incoming constant's ordinal, whose stored values
 * are the case labels of the matching switch. A constant without a table entry reads as 0, lands
 * in the default branch and produces no controller call. B and three USB cases of v0 also clear
 * PaymentController's static connection fields before the controller is notified.
 */
package device.bridge;

import app.pipes.DataElement;
import com.bbpos.comm.s_2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Translates reader listener callbacks ({@link s_2.s2_2}) into calls on
 * {@link PaymentController}.
 *
 * Reader enum values are converted into the controller's own enums, either here or
 * through {@link EnumMapper}, before delegation.
 *
 * @see EnumMapper
 */
final class TerminalEventBridge implements s_2.s2_2 {

    /**
     * The only instance state: assigned once by the constructor and read by every forwarding
     * callback, while the static connection fields are reached through the PaymentController class
     * itself.
     */
    private PaymentController controller;

    /**
     * The controller is not null-checked here, so a null argument only surfaces as a
     * NullPointerException when the first forwarding callback runs.
     */
    protected TerminalEventBridge(PaymentController paymentController) {
        this.controller = paymentController;
    }

    @Override
    public final void n() {
        // Passes the static AppConfig.context, not anything the callback supplies; y below does
        // the same for onAppEvent2.
        this.controller.onAppEvent(AppConfig.context);
    }

    @Override
    public final void y() {
        this.controller.onAppEvent2(AppConfig.context);
    }

    @Override
    public final void F() {
        // F, I, N, r, L, f and m0 are argument-free relays, each tied to exactly one controller
        // method with no translation or state change in this class.
        this.controller.onStart();
    }

    @Override
    public final void I() {
        this.controller.onStop();
    }

    @Override
    public final void N() {
        this.controller.onIdle();
    }

    @Override
    public final void r() {
        this.controller.onDone();
    }

    @Override
    public final void L() {
        this.controller.onFinish();
    }

    @Override
    public final void f() {
        this.controller.onExit();
    }

    @Override
    public final void m0() {
        this.controller.onNone();
    }

    /**
     * Empty body: like h0, o0, t0, d, e, l, G, p, Q, W, Z, m, i0, n0, b0, v, J and e0 below, this
     * callback leaves the controller untouched.
     */
    @Override
    public final void g0() {}

    @Override
    public final void h0() {}

    @Override
    public final void R() {
        this.controller.onRetry();
    }

    @Override
    public final void w() {
        this.controller.onCancel();
    }

    @Override
    public final void o0() {}

    @Override
    public final void t0() {}

    @Override
    public final void q0(int handle) {
        // The int is handed over unchanged; no range check happens here, and l0 passes its int and
        // flag the same way.
        this.controller.onCount(handle);
    }

    @Override
    public final void l0(int handle, boolean enabled) {
        this.controller.onIndex(handle, enabled);
    }

    @Override
    public final void C() {
        // Connection progress goes straight to the controller; the disconnect callback B below is
        // the one that also resets shared static state.
        this.controller.onDeviceConnecting();
    }

    @Override
    public final void D() {
        this.controller.onDeviceReady();
    }

    @Override
    public final void B() {
        // Clears the static connected flag and reader reference first, then sets the session state
        // to NONE and resets the session, so shared static state is cleared before the
        // instance-level card state. The same four static steps are repeated in v0 for the USB
        // failure codes.
        PaymentController.connected = false;
        PaymentController.reader = null;
        PaymentController.setState(PaymentController.SessionState.NONE);
        PaymentController.resetSession();
        // Runs last and only on this bridge's controller; the USB error paths in v0 skip this
        // step.
        this.controller.resetCardState();
    }

    @Override
    public final void c() {
        this.controller.onClose();
    }

    @Override
    public final void k0(boolean enabled) {
        // k0, q, a, Y, r0, f0, k, V and P each forward a single boolean to a distinct controller
        // method without inspecting it.
        this.controller.onEnabled2(enabled);
    }

    @Override
    public final void q(boolean enabled) {
        this.controller.onEnabled3(enabled);
    }

    @Override
    public final void d() {}

    @Override
    public final void e() {}

    @Override
    public final void f(String cardNumber) {
        // The string is forwarded to onKey as received; nothing here validates, trims or masks it.
        this.controller.onKey(cardNumber);
    }

    @Override
    public final void f0(boolean flag) {
        this.controller.onStateChanged(flag);
    }

    @Override
    public final void l() {}

    @Override
    public final void a(boolean enabled) {
        this.controller.onEnabled(enabled);
    }

    @Override
    public final void Y(boolean flag) {
        this.controller.onFlag(flag);
    }

    @Override
    public final void r0(boolean flag) {
        this.controller.onModeChanged(flag);
    }

    @Override
    public final void c0(boolean flag, Hashtable hashtable) {
        // Unlike O, U, E and the other table callbacks, which hand the incoming table over
        // directly, this and X pass the result of EnumMapper.copyHashtable to the controller.
        this.controller.onCardResult(flag, EnumMapper.copyHashtable(hashtable));
    }

    @Override
    public final void X(boolean flag, Hashtable hashtable) {
        this.controller.onCardInfo(flag, EnumMapper.copyHashtable(hashtable));
    }

    @Override
    public final void d0(boolean flag, Hashtable hashtable) {
        // Reads three entries by fixed keys; a missing ksn or atr comes back null from
        // Hashtable.get and is forwarded as null.
        String ksn = (String)hashtable.get("ksn");
        String atr = (String)hashtable.get("atr");
        // atrLength must be a decimal string: a missing entry or non-numeric text makes
        // Integer.parseInt throw NumberFormatException out of this callback, whereas i below falls
        // back to the string's length instead.
        int atrLength = Integer.parseInt((String)hashtable.get("atrLength"));
        this.controller.onKsn(flag, ksn, atr, atrLength);
    }

    @Override
    public final void G() {}

    @Override
    public final void p(Hashtable hashtable) {}

    @Override
    public final void Q(Hashtable hashtable) {}

    @Override
    public final void W() {}

    @Override
    public final void Z() {}

    @Override
    public final void m() {}

    @Override
    public final void w0(s_2.r3_2 error, String message) {
        // Session errors are converted by EnumMapper.toSessionError rather than by one of the
        // local ordinal tables below.
        this.controller.onSessionError(EnumMapper.toSessionError(error), message);
    }

    @Override
    public final void B0(s_2.j3_2 status, String message) {
        PaymentController.PinEntryOutcome outcome;
        // Looks up the constant's ordinal in pinEntryEventOrdinals to get a case number
        // independent of the enum's declaration order; for example ENTERED is stored as 1, so it
        // reaches case 1 and becomes PinEntryOutcome.ENTERED. A constant with no table entry reads
        // 0 and returns without notifying.
        switch (pinEntryEventOrdinals()[status.ordinal()]) {
            case 1: {
                outcome = PaymentController.PinEntryOutcome.ENTERED;
                break;
            }
            case 2: {
                outcome = PaymentController.PinEntryOutcome.TIMEOUT;
                break;
            }
            case 3: {
                outcome = PaymentController.PinEntryOutcome.CANCEL;
                break;
            }
            case 4: {
                outcome = PaymentController.PinEntryOutcome.WRONG_LENGTH;
                break;
            }
            case 5: {
                outcome = PaymentController.PinEntryOutcome.BYPASS;
                break;
            }
            default: {
                return;
            }
        }
        // Reached only when one of the five cases matched, so outcome is always assigned by this
        // point.
        this.controller.pinEntryFinished(outcome, message);
    }

    @Override
    public final void O(boolean flag, Hashtable hashtable) {
        // The incoming table is passed through as is, with no copy and no key extraction, as U and
        // E also do.
        this.controller.onCommandResult(flag, hashtable);
    }

    @Override
    public final void U(boolean flag, Hashtable hashtable) {
        this.controller.onApduResult(flag, hashtable);
    }

    @Override
    public final void z0(s_2.w2_2 mode) {
        PaymentController.CardMode cardMode;
        // Case numbers come from swipeModeOrdinals, not from the enum's ordinal order: SWIPE is
        // stored as 1, TAP as 3, SWIPE_OR_INSERT_OR_TAP as 7, so a TAP event reaches case 3 and
        // becomes CardMode.TAP.
        switch (swipeModeOrdinals()[mode.ordinal()]) {
            case 1: {
                cardMode = PaymentController.CardMode.SWIPE;
                break;
            }
            case 2: {
                cardMode = PaymentController.CardMode.INSERT;
                break;
            }
            case 3: {
                cardMode = PaymentController.CardMode.TAP;
                break;
            }
            case 4: {
                cardMode = PaymentController.CardMode.SWIPE_OR_INSERT;
                break;
            }
            case 5: {
                cardMode = PaymentController.CardMode.SWIPE_OR_TAP;
                break;
            }
            case 6: {
                cardMode = PaymentController.CardMode.INSERT_OR_TAP;
                break;
            }
            case 7: {
                cardMode = PaymentController.CardMode.SWIPE_OR_INSERT_OR_TAP;
                break;
            }
            default: {
                return;
            }
        }
        // Called only for the seven listed modes; any other mode returns early and the
        // controller's card mode stays as it was.
        this.controller.setCardMode(cardMode);
    }

    @Override
    public final void D0(s_2.t3_2 result) {
        PaymentController.EmvOutcome outcome;
        // transactionResultOrdinals numbers the results 1 to 17; for example DECLINED is stored as
        // 3, so it reaches case 3 and becomes EmvOutcome.DECLINED.
        switch (transactionResultOrdinals()[result.ordinal()]) {
            case 1: {
                outcome = PaymentController.EmvOutcome.APPROVED;
                break;
            }
            case 2: {
                outcome = PaymentController.EmvOutcome.TERMINATED;
                break;
            }
            case 3: {
                outcome = PaymentController.EmvOutcome.DECLINED;
                break;
            }
            case 4: {
                outcome = PaymentController.EmvOutcome.CANCEL;
                break;
            }
            case 5: {
                outcome = PaymentController.EmvOutcome.CAPK_FAIL;
                break;
            }
            case 6: {
                outcome = PaymentController.EmvOutcome.NOT_ICC;
                break;
            }
            case 7: {
                outcome = PaymentController.EmvOutcome.CARD_BLOCKED;
                break;
            }
            case 8: {
                outcome = PaymentController.EmvOutcome.DEVICE_ERROR;
                break;
            }
            case 9: {
                outcome = PaymentController.EmvOutcome.CARD_NOT_SUPPORTED;
                break;
            }
            case 10: {
                outcome = PaymentController.EmvOutcome.MISSING_MANDATORY_DATA;
                break;
            }
            case 11: {
                outcome = PaymentController.EmvOutcome.NO_EMV_APPS;
                break;
            }
            case 12: {
                outcome = PaymentController.EmvOutcome.INVALID_ICC_DATA;
                break;
            }
            case 13: {
                outcome = PaymentController.EmvOutcome.CONDITION_NOT_SATISFIED;
                break;
            }
            case 14: {
                outcome = PaymentController.EmvOutcome.APPLICATION_BLOCKED;
                break;
            }
            case 15: {
                outcome = PaymentController.EmvOutcome.ICC_CARD_REMOVED;
                break;
            }
            case 16: {
                // NOT_ACCEPTED is not forwarded
                return;
            }
            // SELECT_APP_FAIL is numbered 17 in the table but has no case, so it ends here
            // together with any constant missing from the table.
            default: {
                return;
            }
        }
        // Each delivered outcome comes with a fresh empty Hashtable, since this callback receives
        // no table of its own to pass on.
        this.controller.emvResultReceived(outcome, new Hashtable<>());
    }

    @Override
    public final void E(boolean flag, Hashtable hashtable) {
        this.controller.onInfoResult(flag, hashtable);
    }

    @Override
    public final void E0(s_2.x2_2 cardStatus, String message) {
        PaymentController.CardReadOutcome outcome;
        switch (cardStatusOrdinals()[cardStatus.ordinal()]) {
            // NO_CARD is stored as 1 and surfaces as CardReadOutcome.NONE; this error path handles
            // only numbers 1 to 6, so TAP_CARD_DETECTED (7), USE_ICC_CARD (8) and KEY_ERROR (9)
            // fall into default here, while G0 maps all nine.
            case 1: {
                outcome = PaymentController.CardReadOutcome.NONE;
                break;
            }
            case 2: {
                outcome = PaymentController.CardReadOutcome.ICC;
                break;
            }
            case 3: {
                outcome = PaymentController.CardReadOutcome.NOT_ICC;
                break;
            }
            case 4: {
                outcome = PaymentController.CardReadOutcome.BAD_SWIPE;
                break;
            }
            case 5: {
                outcome = PaymentController.CardReadOutcome.MCR;
                break;
            }
            case 6: {
                outcome = PaymentController.CardReadOutcome.MAG_HEAD_FAIL;
                break;
            }
            default: {
                return;
            }
        }
        this.controller.cardReadError(outcome, message);
    }

    @Override
    public final void G0(s_2.x2_2 cardStatus, Hashtable hashtable) {
        PaymentController.CardReadOutcome outcome;
        // Shares cardStatusOrdinals with E0 but covers all nine numbers; the order of the case
        // labels does not matter, so case 7 sitting between 2 and 3 changes nothing.
        switch (cardStatusOrdinals()[cardStatus.ordinal()]) {
            case 1: {
                outcome = PaymentController.CardReadOutcome.NONE;
                break;
            }
            case 2: {
                outcome = PaymentController.CardReadOutcome.ICC;
                break;
            }
            case 7: {
                outcome = PaymentController.CardReadOutcome.TAP_CARD_DETECTED;
                break;
            }
            case 3: {
                outcome = PaymentController.CardReadOutcome.NOT_ICC;
                break;
            }
            case 4: {
                outcome = PaymentController.CardReadOutcome.BAD_SWIPE;
                break;
            }
            case 5: {
                outcome = PaymentController.CardReadOutcome.MCR;
                break;
            }
            case 6: {
                outcome = PaymentController.CardReadOutcome.MAG_HEAD_FAIL;
                break;
            }
            case 8: {
                outcome = PaymentController.CardReadOutcome.USE_ICC_CARD;
                break;
            }
            case 9: {
                outcome = PaymentController.CardReadOutcome.KEY_ERROR;
                break;
            }
            default: {
                return;
            }
        }
        // Hands over the incoming table directly, alongside the translated outcome.
        this.controller.cardReadResultReceived(outcome, hashtable);
    }

    @Override
    public final void C0(s_2.k3_2 result, Hashtable hashtable) {
        PaymentController.PinResult pinResult;
        // pinOutcomeOrdinals stores KEY_ERROR as 5 and WRONG_PIN_LENGTH as 6; the cases below list
        // 6 before 5, but each number still reaches its own PinResult.
        switch (pinOutcomeOrdinals()[result.ordinal()]) {
            case 1: {
                pinResult = PaymentController.PinResult.ENTERED;
                break;
            }
            case 2: {
                pinResult = PaymentController.PinResult.BYPASS;
                break;
            }
            case 3: {
                pinResult = PaymentController.PinResult.CANCEL;
                break;
            }
            case 4: {
                pinResult = PaymentController.PinResult.TIMEOUT;
                break;
            }
            case 6: {
                pinResult = PaymentController.PinResult.WRONG_PIN_LENGTH;
                break;
            }
            case 5: {
                pinResult = PaymentController.PinResult.KEY_ERROR;
                break;
            }
            case 7: {
                pinResult = PaymentController.PinResult.INCORRECT_PIN;
                break;
            }
            default: {
                return;
            }
        }
        // Reached only for the seven mapped results; anything else has already returned without a
        // controller call.
        this.controller.pinEntryResultReceived(pinResult, hashtable);
    }

    @Override
    public final void i0() {}

    @Override
    public final void n0() {}

    @Override
    public final void b0() {}

    @Override
    public final void y0(s_2.a3_2 message) {
        // AMOUNT and ENTER_AMOUNT are not forwarded; ENTER_PIN switches input to the keypad
        switch (displayMessageOrdinals()[message.ordinal()]) {
            // displayMessageOrdinals numbers each message; for example APPROVED is stored as 3 and
            // reaches the case that shows DisplayMessage.APPROVED, and each case number below must
            // stay aligned with that table.
            case 2: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.AMOUNT_OK_OR_NOT);
                break;
            }
            case 3: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.APPROVED);
                break;
            }
            case 4: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.CALL_YOUR_BANK);
                break;
            }
            case 5: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.CANCEL_OR_ENTER);
                break;
            }
            case 6: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.CARD_ERROR);
                break;
            }
            case 7: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.DECLINED);
                break;
            }
            case 9: {
                // ENTER_PIN (stored as 9) switches the input device instead of showing text, the
                // same call F0 makes for a KEYPAD type.
                this.controller.setInputDevice(PaymentController.InputDevice.KEYPAD);
                break;
            }
            case 10: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.INCORRECT_PIN);
                break;
            }
            case 11: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.INSERT_CARD);
                break;
            }
            case 12: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.NOT_ACCEPTED);
                break;
            }
            case 13: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.PIN_OK);
                break;
            }
            case 14: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.PLEASE_WAIT);
                break;
            }
            case 15: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.PROCESSING_ERROR);
                break;
            }
            case 16: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.REMOVE_CARD);
                break;
            }
            case 17: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.USE_CHIP_READER);
                break;
            }
            case 18: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.USE_MAG_STRIPE);
                break;
            }
            case 19: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.TRY_AGAIN);
                break;
            }
            case 20: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE);
                break;
            }
            case 21: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.TRANSACTION_TERMINATED);
                break;
            }
            case 22: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.TRY_ANOTHER_INTERFACE);
                break;
            }
            case 23: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.ONLINE_REQUIRED);
                break;
            }
            case 24: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.PROCESSING);
                break;
            }
            case 25: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.WELCOME);
                break;
            }
            case 26: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.PRESENT_ONLY_ONE_CARD);
                break;
            }
            case 27: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.CAPK_LOADING_FAILED);
                break;
            }
            case 28: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.LAST_PIN_TRY);
                break;
            }
            case 29: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.INSERT_OR_TAP_CARD);
                break;
            }
            case 30: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.SELECT_ACCOUNT);
                break;
            }
            case 31: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.APPROVED_PLEASE_SIGN);
                break;
            }
            case 32: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.TAP_CARD_AGAIN);
                break;
            }
            case 33: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.AUTHORISING);
                break;
            }
            case 34: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
                break;
            }
            case 35: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.INSERT_OR_SWIPE_CARD);
                break;
            }
            case 36: {
                this.controller.showDisplayMessage(PaymentController.DisplayMessage.MULTIPLE_CARDS_DETECTED);
                break;
            }
            // Any message with no entry in displayMessageOrdinals reads 0 and ends here, so no
            // controller call is made.
            default: {
                break;
            }
        }
    }

    @Override
    public final void x0(DataElement dataElement) {
        // A single element is converted by EnumMapper.toDataElement before delivery; u0 applies
        // the same conversion to every element of a list.
        this.controller.onDataElement(EnumMapper.toDataElement(dataElement));
    }

    @Override
    public final void F0(s_2.l3_2 type) {
        // keypadTypeOrdinals stores KEYPAD as 2 and PHONE as 1; any other type matches no case and
        // leaves the input device unchanged.
        switch (keypadTypeOrdinals()[type.ordinal()]) {
            case 2: {
                this.controller.setInputDevice(PaymentController.InputDevice.KEYPAD);
                break;
            }
            case 1: {
                // This is the final case, so the missing break has no effect on control flow.
                this.controller.setInputDevice(PaymentController.InputDevice.PHONE);
            }
        }
    }

    @Override
    public final void u0(List list) {
        // Builds a new list by converting each entry in order, leaving the incoming list
        // unmodified; every entry must be a DataElement or the cast throws ClassCastException, and
        // an empty input yields an empty list that is still delivered.
        List mapped = new ArrayList<>();
        for (int i = 0; i < list.size(); ++i) {
            DataElement element = (DataElement) list.get(i);
            mapped.add(EnumMapper.toDataElement(element));
        }
        this.controller.onDataList(mapped);
    }

    @Override
    public final void I0(s_2.m3_2 result) {
        PaymentController.PrinterOutcome outcome;
        // printerResultOrdinals stores SUCCESS as 1 through PRINTER_ERROR as 5; any other result
        // returns before printerResult is called.
        switch (printerResultOrdinals()[result.ordinal()]) {
            case 1: {
                outcome = PaymentController.PrinterOutcome.SUCCESS;
                break;
            }
            case 2: {
                outcome = PaymentController.PrinterOutcome.NO_PAPER;
                break;
            }
            case 3: {
                outcome = PaymentController.PrinterOutcome.WRONG_CMD;
                break;
            }
            case 4: {
                outcome = PaymentController.PrinterOutcome.OVERHEAT;
                break;
            }
            case 5: {
                outcome = PaymentController.PrinterOutcome.PRINTER_ERROR;
                break;
            }
            default: {
                return;
            }
        }
        this.controller.printerResult(outcome);
    }

    @Override
    public final void l(Hashtable hashtable) {
        // l, x and s0 forward their tables to onMap, onMap3 and onMap2 respectively, with no copy
        // or inspection.
        this.controller.onMap(hashtable);
    }

    @Override
    public final void v() {}

    @Override
    public final void T() {
        // Only notifies the controller; unlike B it does not touch the static connection fields.
        this.controller.onPowerOff();
    }

    @Override
    public final void J0(s_2.v2_2 batteryStatus) {
        // LOW is stored as 1 and CRITICALLY_LOW as 2; any other status matches no case and sends
        // nothing, and the last case needs no break.
        switch (batteryLevelOrdinals()[batteryStatus.ordinal()]) {
            case 1: {
                this.controller.batteryLevelChanged(PaymentController.BatteryState.LOW);
                break;
            }
            case 2: {
                this.controller.batteryLevelChanged(PaymentController.BatteryState.CRITICALLY_LOW);
            }
        }
    }

    @Override
    public final void J() {}

    @Override
    public final void e0(boolean authStatus, Hashtable info) {}

    @Override
    public final void H0(s_2.s3_2 tagStatus, String message) {
        // Both tag callbacks convert through EnumMapper.toTagStatus; H0 also passes the message,
        // while A0 below only sets the status.
        this.controller.tagStatusMessage(EnumMapper.toTagStatus(tagStatus), message);
    }

    @Override
    public final void A0(s_2.s3_2 tagStatus) {
        this.controller.setTagStatus(EnumMapper.toTagStatus(tagStatus));
    }

    @Override
    public final void p0(boolean success, Hashtable map) {
        this.controller.onOptions(success, map);
    }

    @Override
    public final void x(Hashtable hashtable) {
        this.controller.onMap3(hashtable);
    }

    @Override
    public final void K(boolean flag, Hashtable hashtable) {
        this.controller.onDataReceived(flag, hashtable);
    }

    @Override
    public final void s0(Hashtable table) {
        this.controller.onMap2(table);
    }

    @Override
    public final void i(boolean status, Hashtable hashtable) {
        // A null table still produces a callback, carrying empty APDU text and a length of 0.
        if (hashtable == null) {
            this.controller.onApdu(status, "", 0);
            return;
        }
        String apdu = (String) hashtable.get("apdu");
        // A missing apdu entry becomes the empty string, so the fallback length below is 0 instead
        // of a dereference of null.
        if (apdu == null) {
            apdu = "";
        }

        int apduLength = 0;
        // apduLength is read as a decimal string; when it is absent or not numeric, parseInt
        // throws and the catch uses the apdu string's length instead. Example: apdu "A1B2C3" with
        // no apduLength entry gives parseInt(null), a NumberFormatException, so 6 is sent.
        try {
            apduLength = Integer.parseInt((String) hashtable.get("apduLength"));
        } catch (Exception e) {
            apduLength = apdu.length();
        }

        this.controller.onApdu(status, apdu, apduLength);
    }

    @Override
    public final void t(String status) {
        this.controller.onLabel2(status);
    }

    @Override
    public final void o(String label) {
        this.controller.onLabel(label);
    }

    @Override
    public final void u(String label) {
        this.controller.onLabel3(label);
    }

    @Override
    public final void P(boolean enabled) {
        this.controller.setRunning(enabled);
    }

    @Override
    public final void S(String[] options) {
        // S and M forward their string arrays unchanged to two different controller methods.
        this.controller.onStringList(options);
    }

    @Override
    public final void M(String[] items) {
        this.controller.onOptionsList(items);
    }

    @Override
    public final void j(List list) {
        // The list is cast to ArrayList before delivery, so a different List implementation raises
        // ClassCastException here.
        this.controller.onList((ArrayList) list);
    }

    @Override
    public final void j0(boolean flag, Hashtable hashtable) {
        this.controller.onSettingResult(flag, hashtable);
    }

    @Override
    public final void k(boolean flag) {
        this.controller.onFlag2(flag);
    }

    @Override
    public final void z(String value) {
        this.controller.onText3(value);
    }

    @Override
    public final void A(String text) {
        this.controller.showText(text);
    }

    @Override
    public final void V(boolean flag) {
        this.controller.onBoolFlag(flag);
    }

    @Override
    public final void g(boolean flag, String content) {
        this.controller.onText2(flag, content);
    }

    @Override
    public final void H(boolean enabled, String value) {
        // The flag and string go to setFeature together, unchanged.
        this.controller.setFeature(enabled, value);
    }

    @Override
    public final void a0(String message) {
        this.controller.onMessage(message);
    }

    @Override
    public final void s(Hashtable table) {
        this.controller.onTable2(table);
    }

    @Override
    public final void b(Hashtable hashtable) {
        this.controller.onTable(hashtable);
    }

    @Override
    public final void h(String message) {
        this.controller.onError(message);
    }

    @Override
    public final void v0(s_2.g3_2 errorCode, String message) {
        PaymentController.DeviceError error;
        // deviceErrorOrdinals numbers each error from 1 to 25, and several numbers share an
        // outcome: CMD_NOT_AVAILABLE (1) and CMD_NOT_SUPPORT (2) both become
        // DeviceError.CMD_NOT_AVAILABLE.
        switch (deviceErrorOrdinals()[errorCode.ordinal()]) {
            case 1:
            case 2: {
                error = PaymentController.DeviceError.CMD_NOT_AVAILABLE;
                break;
            }
            case 3: {
                error = PaymentController.DeviceError.COMM_ERROR;
                break;
            }
            case 4: {
                error = PaymentController.DeviceError.COMM_LINK_UNINITIALIZED;
                break;
            }
            case 5: {
                error = PaymentController.DeviceError.CRC_ERROR;
                break;
            }
            // DEVICE_BUSY (6) and WAITING_FOR_DEVICE (13) are both reported as
            // DeviceError.DEVICE_BUSY.
            case 6:
            case 13: {
                error = PaymentController.DeviceError.DEVICE_BUSY;
                break;
            }
            case 8: {
                error = PaymentController.DeviceError.INPUT_INVALID;
                break;
            }
            case 9: {
                error = PaymentController.DeviceError.CASHBACK_NOT_SUPPORTED;
                break;
            }
            case 10: {
                error = PaymentController.DeviceError.TIMEOUT;
                break;
            }
            case 14: {
                error = PaymentController.DeviceError.INVALID_FUNCTION_IN_CURRENT_MODE;
                break;
            }
            case 11: {
                error = PaymentController.DeviceError.UNKNOWN;
                break;
            }
            case 15:
            case 16: {
                error = PaymentController.DeviceError.FAIL_TO_START_BTV2;
                break;
            }
            case 20: {
                error = PaymentController.DeviceError.FAIL_TO_START_SERIAL;
                break;
            }
            // The three USB failures (23, 21, 22) clear the static connection state exactly as B
            // does before reporting, but unlike B they do not call resetCardState.
            case 23: {
                PaymentController.connected = false;
                PaymentController.reader = null;
                PaymentController.setState(PaymentController.SessionState.NONE);
                PaymentController.resetSession();
                error = PaymentController.DeviceError.USB_NOT_SUPPORTED;
                break;
            }
            case 21: {
                PaymentController.connected = false;
                PaymentController.reader = null;
                PaymentController.setState(PaymentController.SessionState.NONE);
                PaymentController.resetSession();
                error = PaymentController.DeviceError.USB_DEVICE_NOT_FOUND;
                break;
            }
            case 22: {
                PaymentController.connected = false;
                PaymentController.reader = null;
                PaymentController.setState(PaymentController.SessionState.NONE);
                PaymentController.resetSession();
                error = PaymentController.DeviceError.USB_DEVICE_PERMISSION_DENIED;
                break;
            }
            case 24: {
                error = PaymentController.DeviceError.CHANNEL_BUFFER_FULL;
                break;
            }
            case 25: {
                // Reports directly and then falls through into default, which returns, so the
                // deviceError call after the switch is skipped and this error is sent exactly
                // once.
                this.controller.deviceError(PaymentController.DeviceError.BLUETOOTH_PERMISSION_DENIED, message);
            }
            // Numbers with no case, such as 7, 12 and 17 to 19, and constants missing from the
            // table all return without any controller call.
            default: {
                return;
            }
        }
        // Reached only from cases that assign error and break.
        this.controller.deviceError(error, message);
    }

    // Lazily built ordinal tables for switching on the reader's enums; constants
    // missing at runtime are skipped.

    private static int[] swipeModeOrdinalCache;
    /**
     * Each cache starts null and is filled on first use by its builder below; the fields are plain
     * statics, not volatile, and the builders take no lock.
     */
    private static int[] displayMessageOrdinalCache;
    private static int[] keypadTypeOrdinalCache;
    private static int[] cardStatusOrdinalCache;
    private static int[] pinEntryEventOrdinalCache;
    private static int[] pinOutcomeOrdinalCache;
    private static int[] printerResultOrdinalCache;
    private static int[] transactionResultOrdinalCache;
    private static int[] batteryLevelOrdinalCache;
    private static int[] deviceErrorOrdinalCache;

    /**
     * Builds the table on first call: a zeroed array sized to the enum, with each named constant's
     * ordinal slot set to its case number. Example: if TAP has ordinal k, tmp[k] becomes 3, and z0
     * maps case 3 to CardMode.TAP; slots left at 0 match no case.
     */
    private static int[] swipeModeOrdinals() {
        int[] cached = swipeModeOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.w2_2.values().length];
        // Each assignment sits in its own try so that a constant absent from the enum at runtime,
        // which surfaces as NoSuchFieldError, skips only that entry while the rest of the table
        // still fills.
        try { tmp[s_2.w2_2.INSERT.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.w2_2.INSERT_OR_TAP.ordinal()] = 6; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.w2_2.SWIPE.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.w2_2.SWIPE_OR_INSERT.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.w2_2.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.w2_2.SWIPE_OR_TAP.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.w2_2.TAP.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        // Stored only after the array is complete; two threads racing here may each build a table,
        // but both builds hold identical contents and the later write is the one kept.
        swipeModeOrdinalCache = tmp;
        return tmp;
    }

    private static int[] displayMessageOrdinals() {
        int[] cached = displayMessageOrdinalCache;
        if (cached != null) {
            return cached;
        }
        // Sized from values().length so every runtime ordinal is a valid index, including
        // constants this class does not name.
        int[] tmp = new int[s_2.a3_2.values().length];
        // AMOUNT gets 1 and ENTER_AMOUNT gets 8 further down, yet y0 has no case for either, so
        // both resolve to no controller call.
        try { tmp[s_2.a3_2.AMOUNT.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.AMOUNT_OK_OR_NOT.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.APPROVED.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.APPROVED_PLEASE_SIGN.ordinal()] = 31; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.AUTHORISING.ordinal()] = 33; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.CALL_YOUR_BANK.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.CANCEL_OR_ENTER.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.CAPK_LOADING_FAILED.ordinal()] = 27; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.CARD_ERROR.ordinal()] = 6; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.DECLINED.ordinal()] = 7; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.ENTER_AMOUNT.ordinal()] = 8; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.ENTER_PIN.ordinal()] = 9; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.INCORRECT_PIN.ordinal()] = 10; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.INSERT_CARD.ordinal()] = 11; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.INSERT_OR_SWIPE_CARD.ordinal()] = 35; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.INSERT_OR_TAP_CARD.ordinal()] = 29; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal()] = 34; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.LAST_PIN_TRY.ordinal()] = 28; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.MULTIPLE_CARDS_DETECTED.ordinal()] = 36; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.NOT_ACCEPTED.ordinal()] = 12; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.ONLINE_REQUIRED.ordinal()] = 23; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.PIN_OK.ordinal()] = 13; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.PLEASE_WAIT.ordinal()] = 14; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.PRESENT_ONLY_ONE_CARD.ordinal()] = 26; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.PROCESSING.ordinal()] = 24; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.PROCESSING_ERROR.ordinal()] = 15; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 20; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.REMOVE_CARD.ordinal()] = 16; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.SELECT_ACCOUNT.ordinal()] = 30; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.TAP_CARD_AGAIN.ordinal()] = 32; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.TRANSACTION_TERMINATED.ordinal()] = 21; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.TRY_AGAIN.ordinal()] = 19; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.TRY_ANOTHER_INTERFACE.ordinal()] = 22; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.USE_CHIP_READER.ordinal()] = 17; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.USE_MAG_STRIPE.ordinal()] = 18; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.a3_2.WELCOME.ordinal()] = 25; }
        catch (NoSuchFieldError ignored) {}
        displayMessageOrdinalCache = tmp;
        return tmp;
    }

    private static int[] keypadTypeOrdinals() {
        int[] cached = keypadTypeOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.l3_2.values().length];
        // Only two entries; F0 relies on KEYPAD being 2 and PHONE being 1.
        try { tmp[s_2.l3_2.KEYPAD.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.l3_2.PHONE.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        keypadTypeOrdinalCache = tmp;
        return tmp;
    }

    private static int[] cardStatusOrdinals() {
        int[] cached = cardStatusOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.x2_2.values().length];
        try { tmp[s_2.x2_2.BAD_SWIPE.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.ICC.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.KEY_ERROR.ordinal()] = 9; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.MAG_HEAD_FAIL.ordinal()] = 6; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.MCR.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.NOT_ICC.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        // NO_CARD is numbered 1, which E0 and G0 both translate to CardReadOutcome.NONE.
        try { tmp[s_2.x2_2.NO_CARD.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.TAP_CARD_DETECTED.ordinal()] = 7; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.x2_2.USE_ICC_CARD.ordinal()] = 8; }
        catch (NoSuchFieldError ignored) {}
        cardStatusOrdinalCache = tmp;
        return tmp;
    }

    private static int[] pinEntryEventOrdinals() {
        int[] cached = pinEntryEventOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.j3_2.values().length];
        // These numbers must match the case labels in B0; renumbering one side without the other
        // would route a PIN event to the wrong outcome.
        try { tmp[s_2.j3_2.BYPASS.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.j3_2.CANCEL.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.j3_2.ENTERED.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.j3_2.TIMEOUT.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.j3_2.WRONG_LENGTH.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        pinEntryEventOrdinalCache = tmp;
        return tmp;
    }

    private static int[] pinOutcomeOrdinals() {
        int[] cached = pinOutcomeOrdinalCache;
        if (cached != null) {
            return cached;
        }
        // Sized to the enum C0 switches on; C0's cases 5 and 6 must stay aligned with KEY_ERROR
        // and WRONG_PIN_LENGTH below.
        int[] tmp = new int[s_2.k3_2.values().length];
        try { tmp[s_2.k3_2.BYPASS.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.k3_2.CANCEL.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.k3_2.ENTERED.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.k3_2.INCORRECT_PIN.ordinal()] = 7; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.k3_2.KEY_ERROR.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.k3_2.TIMEOUT.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.k3_2.WRONG_PIN_LENGTH.ordinal()] = 6; }
        catch (NoSuchFieldError ignored) {}
        pinOutcomeOrdinalCache = tmp;
        return tmp;
    }

    private static int[] printerResultOrdinals() {
        int[] cached = printerResultOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.m3_2.values().length];
        // These five numbers are the only ones I0 recognises.
        try { tmp[s_2.m3_2.NO_PAPER.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.m3_2.OVERHEAT.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.m3_2.PRINTER_ERROR.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.m3_2.SUCCESS.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.m3_2.WRONG_CMD.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        printerResultOrdinalCache = tmp;
        return tmp;
    }

    private static int[] transactionResultOrdinals() {
        int[] cached = transactionResultOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.t3_2.values().length];
        try { tmp[s_2.t3_2.APPLICATION_BLOCKED.ordinal()] = 14; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.APPROVED.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.CANCEL.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.CAPK_FAIL.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.CARD_BLOCKED.ordinal()] = 7; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.CARD_NOT_SUPPORTED.ordinal()] = 9; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.CONDITION_NOT_SATISFIED.ordinal()] = 13; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.DECLINED.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.DEVICE_ERROR.ordinal()] = 8; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.ICC_CARD_REMOVED.ordinal()] = 15; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.INVALID_ICC_DATA.ordinal()] = 12; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.MISSING_MANDATORY_DATA.ordinal()] = 10; }
        catch (NoSuchFieldError ignored) {}
        // NOT_ACCEPTED gets 16, which D0 consumes with an explicit early return; SELECT_APP_FAIL
        // below gets 17, for which D0 has no case.
        try { tmp[s_2.t3_2.NOT_ACCEPTED.ordinal()] = 16; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.NOT_ICC.ordinal()] = 6; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.NO_EMV_APPS.ordinal()] = 11; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.SELECT_APP_FAIL.ordinal()] = 17; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.t3_2.TERMINATED.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        transactionResultOrdinalCache = tmp;
        return tmp;
    }

    private static int[] batteryLevelOrdinals() {
        int[] cached = batteryLevelOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.v2_2.values().length];
        // Only two statuses are named; every other constant reads 0, so J0 ignores it.
        try { tmp[s_2.v2_2.CRITICALLY_LOW.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.v2_2.LOW.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        batteryLevelOrdinalCache = tmp;
        return tmp;
    }

    private static int[] deviceErrorOrdinals() {
        int[] cached = deviceErrorOrdinalCache;
        if (cached != null) {
            return cached;
        }
        int[] tmp = new int[s_2.g3_2.values().length];
        // Number 25 is the case that v0 reports inline before falling through to its return.
        try { tmp[s_2.g3_2.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 25; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.BTV4_NOT_SUPPORTED.ordinal()] = 19; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.CASHBACK_NOT_SUPPORTED.ordinal()] = 9; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.CHANNEL_BUFFER_FULL.ordinal()] = 24; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.CMD_NOT_AVAILABLE.ordinal()] = 1; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.CMD_NOT_SUPPORT.ordinal()] = 2; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.COMM_ERROR.ordinal()] = 3; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.COMM_LINK_UNINITIALIZED.ordinal()] = 4; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.CRC_ERROR.ordinal()] = 5; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.DEVICE_BUSY.ordinal()] = 6; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.FAIL_TO_START_AUDIO.ordinal()] = 18; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.FAIL_TO_START_BTV2.ordinal()] = 16; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.FAIL_TO_START_BTV4.ordinal()] = 17; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.FAIL_TO_START_SERIAL.ordinal()] = 20; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.FIRMWARE_NOT_SUPPORTED.ordinal()] = 7; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.ILLEGAL_STATE.ordinal()] = 15; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.INPUT_INVALID.ordinal()] = 8; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.INVALID_FUNCTION_IN_CURRENT_MODE.ordinal()] = 14; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.TIMEOUT.ordinal()] = 10; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.UNKNOWN.ordinal()] = 11; }
        catch (NoSuchFieldError ignored) {}
        // Numbers 21 to 23 are the USB codes that make v0 clear static connection state before
        // reporting.
        try { tmp[s_2.g3_2.USB_DEVICE_NOT_FOUND.ordinal()] = 21; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 22; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.USB_NOT_SUPPORTED.ordinal()] = 23; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12; }
        catch (NoSuchFieldError ignored) {}
        try { tmp[s_2.g3_2.WAITING_FOR_DEVICE.ordinal()] = 13; }
        catch (NoSuchFieldError ignored) {}
        deviceErrorOrdinalCache = tmp;
        return tmp;
    }
}
