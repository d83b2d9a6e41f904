// Stands in for the vendor's SimplyPrint reader controller (com.bbpos.simplyprint, not served): its
// enums, with the constants the SDK maps to and from its own, and its listener.
package com.bbpos.simplyprint;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DeviceController {
    public enum Symbol {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN, NEW_SHEKEL
    }

    public enum EntryMode {
        INSERT, INSERT_OR_TAP, MANUAL_PAN_ENTRY, SWIPE, SWIPE_OR_INSERT, SWIPE_OR_INSERT_OR_TAP, SWIPE_OR_TAP, TAP
    }

    public enum CardEvent {
        BAD_SWIPE, INSERTED_CARD, MAG_HEAD_FAIL, MANUAL_PAN_ENTRY, MCR, MSR, NOT_ICC, NO_CARD, TAP_CARD_DETECTED, USE_ICC_CARD
    }

    public enum TransactionResult {
        APPLICATION_BLOCKED, APPROVED, CANCELED, CANCELED_OR_TIMEOUT, CAPK_FAIL, CARD_BLOCKED, CARD_NOT_SUPPORTED, CARD_SCHEME_NOT_MATCHED, CONDITION_NOT_SATISFIED, DECLINED, DEVICE_ERROR, ICC_CARD_REMOVED, INVALID_ICC_DATA, MISSING_MANDATORY_DATA, NOT_ICC, NO_EMV_APPS, SELECT_APP_FAIL, TERMINATED, TIMEOUT
    }

    public enum PinEntryOutcome {
        BYPASS, CANCEL, ENTERED, INCORRECT_PIN, TIMEOUT, WRONG_PIN_LENGTH
    }

    public enum PrinterStatus {
        NO_PAPER_OR_COVER_OPENED, OVERHEAT, PRINTER_ERROR, SUCCESS, WRONG_PRINTER_COMMAND
    }

    public enum PinPromptStatus {
        BYPASS, CANCEL, ENTERED, TIMEOUT, WRONG_LENGTH
    }

    public enum DisplayMessage {
        APPLICATION_EXPIRED, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CARD_INSERTED, CARD_REMOVED, DECLINED, ENTER_AMOUNT, ENTER_PIN, FINAL_CONFIRM, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_OR_TAP_CARD, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, NOT_ICC_CARD, PIN_OK, PIN_TRY_LIMIT_EXCEEDED, PLEASE_WAIT, PRESENT_CARD, PRESENT_CARD_AGAIN, PROCESSING, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, SELECT_ACCOUNT, SHOW_THANK_YOU, TAP_CARD_AGAIN, TIMEOUT, TRANSACTION_TERMINATED, TRY_AGAIN, USE_MAG_STRIPE
    }

    public enum BatteryLevel {
        CRITICALLY_LOW, LOW
    }

    public enum DeviceError {
        BLUETOOTH_PERMISSION_DENIED, BTV4_NOT_SUPPORTED, CASHBACK_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, FAIL_TO_START_AUDIO, FAIL_TO_START_BT, FAIL_TO_START_BTV2, FAIL_TO_START_SERIAL, HARDWARE_NOT_SUPPORTED, INPUT_INVALID, INPUT_INVALID_FORMAT, INPUT_LENGTH_ERROR, INPUT_MAX_LENGTH_EXCEEDED, INPUT_OUT_OF_RANGE, INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE, INVALID_FUNCTION_IN_CURRENT_MODE, TIMEOUT, UNKNOWN, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, VOLUME_WARNING_NOT_ACCEPTED
    }

    public enum InputDevice {
        KEYPAD, PHONE
    }

    public enum ProcessType {
        SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY, INVALID_VALUE
    }

    // Types that only stand in the listener's callbacks; none of their constants is used.
    public enum CommandType {}

    public enum DisplayEvent {}

    public enum DataType {}

    public enum ConnectionEvent {}

    public enum ReaderStatus {}

    public enum ReaderEvent {}

    /**
     * The controller's callbacks (names as the SDK's adapter implementing it wrote them).
     */
    public interface DeviceControllerListener {
        void A(String serialNumber);
        void B(List traceLogList);
        void C(boolean success, String logId);
        void D();
        void E(boolean success);
        void F(boolean success, Hashtable errorMsg);
        void G(String ksn);
        void H(boolean success, Hashtable errorMsg);
        void I(ReaderInfo readerInfo);
        void J(BatteryLevel level);
        void K(int percent);
        void L(InputDevice inputDevice);
        void M(boolean success);
        void N(EntryMode entryMode);
        void O(ProcessType processType, String statusMsg);
        void P();
        void Q(boolean success, String resultStr);
        void R(Hashtable emvParams);
        void S(DisplayEvent displayEvent);
        void T();
        void U(BluetoothDevice bluetoothDevice);
        void V();
        void W();
        void X(ProcessType processType);
        void Y(boolean success);
        void Z(PinEntryOutcome pinResult, Hashtable decryptData);
        void a(String weiXinResult);
        void a0(CommandType commandType, Hashtable resultData);
        void b();
        void b0(boolean success, Hashtable resultData);
        void c(String resultStr);
        void c0(Hashtable resultData);
        void d(boolean finalConfirm);
        void d0(boolean success, Hashtable resultData);
        void e(boolean success, String chipMaskedPan, String chipSeqNum, int chipSn);
        void e0(boolean success, String resultStr);
        void f();
        void f0(boolean success, Hashtable resultData);
        void g();
        void g0();
        void h(int indexToDisplay, boolean displayStatus);
        void h0();
        void i();
        void i0(CardEvent cardStatus, Hashtable data);
        void j(boolean isSuccess);
        void j0(DisplayMessage displayMessage);
        void k(boolean isRemoved);
        void k0();
        void l(boolean isEmpty, Hashtable plainDataEncSerialNumber);
        void l0(DeviceError errorCode, String detailErrorMsg);
        void m();
        void m0(DataType data1, int data2);
        void n();
        void n0();
        void o(Hashtable tlvData);
        void o0(PinPromptStatus pinEntryStatus, String detail);
        void p(boolean isDukpt);
        void p0(ConnectionEvent connectionEvent, Hashtable data);
        void q(boolean diffAmountInRecord);
        void q0(ReaderStatus readerStatus);
        void r();
        void r0();
        void s(Hashtable tlvData);
        void s0();
        void t(boolean onOff, Hashtable data);
        void t0(boolean checkCertPksc);
        void u(String batteryStatus);
        void u0();
        void v(ArrayList applicationIdentifierList);
        void v0(PrinterStatus printerStatus);
        void w(Hashtable responseData);
        void w0();
        void x();
        void x0(TransactionResult transactionResult);
        void y(boolean isAuthentic, Hashtable emvData);
        void y0(ReaderEvent readerEvent, String data);
        void z(boolean isValid, Hashtable data);
    }
}
