/*
 * Converts DeviceController events into calls on the BBDeviceController given at construction;
 * that reference is the only state the handler keeps. Enum arguments go through local switches
 * that copy constants by name, except that error codes can merge several constants into one. Each
 * switch leaves its result null for a null or unlisted constant and still makes the call.
 * Bluetooth devices are routed to classic or LE handling according to the API level, whether the
 * platform has the BLE feature, and the device type. All other arguments pass through unchanged.
 */
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bbpos.simplyprint.DeviceController;
import com.bbpos.simplyprint.ReaderInfo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapter that receives every DeviceController.DeviceControllerListener callback and forwards the ones this package uses to
 * BBDeviceController, translating the print controller's enum values into BBDeviceController's own enums. Callbacks
 * with an empty body reach no listener, so wiring a new event up means adding a forwarding call
 * here as well as a BBDeviceController method.
 */
final class DeviceEventHandler implements DeviceController.DeviceControllerListener {
    /**
     * Set only by the constructor and never checked, so a handler built with null fails with
     * NullPointerException on its first forwarding callback; empty-bodied overrides never read it.
     */
    private BBDeviceController device;
    @Override public final void A(String serialNumber) {}

    @Override public final void B(List traceLogList) {}

    @Override
    public final void C(boolean success, String logId) {
        // The flag and log id are passed as received; a null logId is not filtered.
        device.onLogResult(success, logId);
    }

    @Override public final void D() {}

    @Override
    public final void E(boolean success) {
        // The success flag is passed on unchanged; no retry or further handling happens here.
        device.onEnableResult(success);
    }
    /**
     * Takes the same arguments as H, but its result is dropped, while H forwards to
     * onUpdateResult.
     */
    @Override public final void F(boolean success, Hashtable errorMsg) {}

    @Override
    public final void G(String ksn) {
        // The ksn string goes to onKsn as received, with no trimming or null check.
        device.onKsn(ksn);
    }

    @Override
    public final void H(boolean success, Hashtable errorMsg) {
        // The Hashtable reference is handed on exactly as received, with no null or content
        // checks.
        device.onUpdateResult(success, errorMsg);
    }

    @Override public final void I(ReaderInfo readerInfo) {}

    @Override
    public final void J(DeviceController.BatteryLevel level) {
        // Stays null unless the level is LOW or CRITICALLY_LOW, so a null level or any other
        // constant still fires reportBatteryStatus, with a null state; receivers must handle null.
        BBDeviceController.BatteryStatus innerLevel = null;
        // The null guard is required because a Java switch on a null enum reference throws
        // NullPointerException.
        if (level != null) {
            switch (level) {
                case LOW:
                    innerLevel = BBDeviceController.BatteryStatus.LOW;
                    break;
                case CRITICALLY_LOW:
                    innerLevel = BBDeviceController.BatteryStatus.CRITICALLY_LOW;
                    break;
            }
        }
        device.reportBatteryStatus(innerLevel);
    }

    @Override public final void K(int percent) {}

    @Override
    public final void L(DeviceController.InputDevice inputDevice) {
        // Only PHONE and KEYPAD map across. Any other constant, or a null argument, reaches
        // setInputDevice as null. For example, a KEYPAD event yields InputSource.KEYPAD.
        BBDeviceController.InputSource innerType = null;
        if (inputDevice != null) {
            switch (inputDevice) {
                case PHONE:
                    innerType = BBDeviceController.InputSource.PHONE;
                    break;
                case KEYPAD:
                    innerType = BBDeviceController.InputSource.KEYPAD;
                    break;
            }
        }
        device.setInputDevice(innerType);
    }

    @Override public final void M(boolean success) {}

    @Override
    public final void N(DeviceController.EntryMode entryMode) {
        // Name-for-name copy across eight modes. A constant of DeviceController.EntryMode without a case here
        // reaches setCardEntryMode as null, as does a null entryMode.
        BBDeviceController.CheckOption mode = null;
        // The null guard keeps the switch from throwing on a null enum.
        if (entryMode != null) {
            switch (entryMode) {
                case SWIPE:
                    mode = BBDeviceController.CheckOption.SWIPE;
                    break;
                case INSERT:
                    mode = BBDeviceController.CheckOption.INSERT;
                    break;
                case TAP:
                    mode = BBDeviceController.CheckOption.TAP;
                    break;
                case INSERT_OR_TAP:
                    mode = BBDeviceController.CheckOption.INSERT_OR_TAP;
                    break;
                case SWIPE_OR_TAP:
                    mode = BBDeviceController.CheckOption.SWIPE_OR_TAP;
                    break;
                case SWIPE_OR_INSERT:
                    mode = BBDeviceController.CheckOption.SWIPE_OR_INSERT;
                    break;
                case SWIPE_OR_INSERT_OR_TAP:
                    mode = BBDeviceController.CheckOption.SWIPE_OR_INSERT_OR_TAP;
                    break;
                case MANUAL_PAN_ENTRY:
                    mode = BBDeviceController.CheckOption.MANUAL_PAN_ENTRY;
                    break;
            }
        }
        device.setCardEntryMode(mode);
    }

    @Override
    public final void O(DeviceController.ProcessType processType, String statusMsg) {
        // Status translation is shared with X through EnumMapper.convertTlvStatus, so both
        // callbacks report the same BBDeviceController value for the same DeviceController.ProcessType constant.
        device.notifyTagValue(EnumMapper.convertTlvStatus(processType), statusMsg);
    }

    @Override public final void P() {}

    @Override
    public final void Q(boolean success, String resultStr) {
        // The success flag and result string pass through unchanged to onCommandResult.
        device.onCommandResult(success, resultStr);
    }

    @Override public final void R(Hashtable emvParams) {}

    @Override public final void S(DeviceController.DisplayEvent displayEvent) {}

    @Override
    public final void T() {
        // Pairs with b: T reports the audio device as plugged and b as unplugged, and neither
        // carries arguments.
        device.onAudioDevicePlugged();
    }

	@Override
    public final void U(BluetoothDevice bluetoothDevice) {

        // BluetoothDevice.getType and the BLE feature constant exist only from API level 18, so
        // older platforms send every device to classic handling without calling getType.
        if (Build.VERSION.SDK_INT >= 18) {
			// Reads the context field of the controller; a device without the BLE feature is
			// always sent to classic handling.
			if (device.context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Only DEVICE_TYPE_LE reaches handleLeDevice; classic, dual-mode and unknown types
				// all go to handleClassicDevice, so a dual-mode reader is handled as classic. A
				// type value that matches none of the four constants reaches neither handler.
				// getType is called again for each comparison.
				if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
					device.handleClassicDevice(bluetoothDevice);
				} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
					device.handleLeDevice(bluetoothDevice);
				} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
					device.handleClassicDevice(bluetoothDevice);
				} else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
					device.handleClassicDevice(bluetoothDevice);
				}
			} else {// this device has no BLE support
				device.handleClassicDevice(bluetoothDevice);
			}
		} else {
			// On this path the device object is passed on without any inspection, so a null device
			// reaches handleClassicDevice as null.
			device.handleClassicDevice(bluetoothDevice);
		}

    }

    @Override public final void V() {}

    @Override public final void W() {}

    @Override
    public final void X(DeviceController.ProcessType processType) {
        // Shares EnumMapper.convertTlvStatus with O but takes no message, so it calls
        // notifyTagStatus rather than notifyTagValue.
        device.notifyTagStatus(EnumMapper.convertTlvStatus(processType));
    }

    @Override public final void Y(boolean success) {}

    @Override
    public final void Z(DeviceController.PinEntryOutcome pinResult, Hashtable decryptData) {
        // DeviceController.PinEntryOutcome maps into BBDeviceController.PinEntryResult here, while
        // o0 maps DeviceController.PinPromptStatus into BBDeviceController.PinEntryOutcome. The
        // same outcome name refers to different enums on the two sides, so check which enum a
        // change targets.
        BBDeviceController.PinEntryResult innerResult = null;
        if (pinResult != null) {
            switch (pinResult) {
                case ENTERED:
                    innerResult = BBDeviceController.PinEntryResult.ENTERED;
                    break;
                case BYPASS:
                    innerResult = BBDeviceController.PinEntryResult.BYPASS;
                    break;
                case CANCEL:
                    innerResult = BBDeviceController.PinEntryResult.CANCEL;
                    break;
                case TIMEOUT:
                    innerResult = BBDeviceController.PinEntryResult.TIMEOUT;
                    break;
                // WRONG_PIN_LENGTH and INCORRECT_PIN exist only in this mapping; o0 has
                // WRONG_LENGTH and no incorrect-PIN case. decryptData is forwarded as received,
                // whatever the result.
                case WRONG_PIN_LENGTH:
                    innerResult = BBDeviceController.PinEntryResult.WRONG_PIN_LENGTH;
                    break;
                case INCORRECT_PIN:
                    innerResult = BBDeviceController.PinEntryResult.INCORRECT_PIN;
                    break;
            }
        }
        device.notifyPinResult(innerResult, decryptData);
    }

    @Override
    public final void a(String weiXinResult) {
        // The string is passed to onWeiXinResult unchanged.
        device.onWeiXinResult(weiXinResult);
    }

    @Override public final void a0(DeviceController.CommandType commandType, Hashtable resultData) {}

    @Override
    public final void b() {
        // Unplug notification; its counterpart for plugging is T.
        device.onAudioDeviceUnplugged();
    }

    @Override public final void b0(boolean success, Hashtable resultData) {}

    @Override
    public final void c(String resultStr) {
        // Passes the result string through as received.
        device.onResultString(resultStr);
    }

    @Override public final void c0(Hashtable resultData) {}

    @Override public final void d(boolean finalConfirm) {}

    @Override public final void d0(boolean success, Hashtable resultData) {}

    @Override public final void e(boolean success, String chipMaskedPan, String chipSeqNum, int chipSn) {}

    @Override public final void e0(boolean success, String resultStr) {}

    @Override
    public final void f() {

        // Pairs with g, which forwards the disconnect; both take no arguments.
        device.onBluetoothConnected();
    }

    @Override
    public final void f0(boolean success, Hashtable resultData) {
        // Success flag and result table go through unchanged to onDataResult.
        device.onDataResult(success, resultData);
    }

    @Override
    public final void g() {
        device.onBluetoothDisconnected();
    }

    @Override public final void g0() {}

    @Override
    public final void h(int indexToDisplay, boolean displayStatus) {
        // The index and status flag are forwarded as received, with no range check on the index.
        device.onDisplayIndex(indexToDisplay, displayStatus);
    }

    @Override public final void h0() {}

    @Override
    public final void i() {
        // No data accompanies this event; notifyScreenEvent is called with no arguments.
        device.notifyScreenEvent();
    }

    @Override
    public final void i0(DeviceController.CardEvent cardStatus, Hashtable data) {
        // Nine card states copy across by name. A null or unlisted status still calls
        // notifyCardData, with a null type and the original data table.
        BBDeviceController.CardStatusType type = null;
        if (cardStatus != null) {
            switch (cardStatus) {
                case NO_CARD:
                    type = BBDeviceController.CardStatusType.NO_CARD;
                    break;
                case INSERTED_CARD:
                    type = BBDeviceController.CardStatusType.INSERTED_CARD;
                    break;
                case NOT_ICC:
                    type = BBDeviceController.CardStatusType.NOT_ICC;
                    break;
                case BAD_SWIPE:
                    type = BBDeviceController.CardStatusType.BAD_SWIPE;
                    break;
                case MCR:
                    type = BBDeviceController.CardStatusType.MCR;
                    break;
                case MAG_HEAD_FAIL:
                    type = BBDeviceController.CardStatusType.MAG_HEAD_FAIL;
                    break;
                case USE_ICC_CARD:
                    type = BBDeviceController.CardStatusType.USE_ICC_CARD;
                    break;
                case TAP_CARD_DETECTED:
                    type = BBDeviceController.CardStatusType.TAP_CARD_DETECTED;
                    break;
                case MANUAL_PAN_ENTRY:
                    type = BBDeviceController.CardStatusType.MANUAL_PAN_ENTRY;
                    break;
            }
        }
        device.notifyCardData(type, data);
    }

    @Override
    public final void j(boolean isSuccess) {
        // The flag is handed to onInjectResult without interpretation.
        device.onInjectResult(isSuccess);
    }

    @Override
    public final void j0(DeviceController.DisplayMessage displayMessage) {
        // Name-for-name copy into DisplayText. Any DeviceController.DisplayMessage constant without a case here, and a
        // null message, produce notifyDisplay(null), so a new message on the print controller side needs
        // both a matching case and a DisplayText constant.
        BBDeviceController.DisplayText innerMessage = null;
        if (displayMessage != null) {
            switch (displayMessage) {
                case INSERT_CARD:
                    innerMessage = BBDeviceController.DisplayText.INSERT_CARD;
                    break;
                case REMOVE_CARD:
                    innerMessage = BBDeviceController.DisplayText.REMOVE_CARD;
                    break;
                case TRY_AGAIN:
                    innerMessage = BBDeviceController.DisplayText.TRY_AGAIN;
                    break;
                case MULTIPLE_CARDS_DETECTED:
                    innerMessage = BBDeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
                    break;
                case APPROVED:
                    innerMessage = BBDeviceController.DisplayText.APPROVED;
                    break;
                case DECLINED:
                    innerMessage = BBDeviceController.DisplayText.DECLINED;
                    break;
                case PLEASE_WAIT:
                    innerMessage = BBDeviceController.DisplayText.PLEASE_WAIT;
                    break;
                case ENTER_AMOUNT:
                    innerMessage = BBDeviceController.DisplayText.ENTER_AMOUNT;
                    break;
                case INSERT_OR_SWIPE_CARD:
                    innerMessage = BBDeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
                    break;
                case REFER_TO_YOUR_PAYMENT_DEVICE:
                    innerMessage = BBDeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case NOT_ACCEPTED:
                    innerMessage = BBDeviceController.DisplayText.NOT_ACCEPTED;
                    break;
                case TRANSACTION_TERMINATED:
                    innerMessage = BBDeviceController.DisplayText.TRANSACTION_TERMINATED;
                    break;
                case PROCESSING:
                    innerMessage = BBDeviceController.DisplayText.PROCESSING;
                    break;
                case CALL_YOUR_BANK:
                    innerMessage = BBDeviceController.DisplayText.CALL_YOUR_BANK;
                    break;
                case PIN_OK:
                    innerMessage = BBDeviceController.DisplayText.PIN_OK;
                    break;
                case INCORRECT_PIN:
                    innerMessage = BBDeviceController.DisplayText.INCORRECT_PIN;
                    break;
                case ENTER_PIN:
                    innerMessage = BBDeviceController.DisplayText.ENTER_PIN;
                    break;
                case SELECT_ACCOUNT:
                    innerMessage = BBDeviceController.DisplayText.SELECT_ACCOUNT;
                    break;
                case USE_MAG_STRIPE:
                    innerMessage = BBDeviceController.DisplayText.USE_MAG_STRIPE;
                    break;
                case APPROVED_PLEASE_SIGN:
                    innerMessage = BBDeviceController.DisplayText.APPROVED_PLEASE_SIGN;
                    break;
                case AUTHORISING:
                    innerMessage = BBDeviceController.DisplayText.AUTHORISING;
                    break;
                case INSERT_OR_TAP_CARD:
                    innerMessage = BBDeviceController.DisplayText.INSERT_OR_TAP_CARD;
                    break;
                case SHOW_THANK_YOU:
                    innerMessage = BBDeviceController.DisplayText.SHOW_THANK_YOU;
                    break;
                case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                    innerMessage = BBDeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                    break;
                case TAP_CARD_AGAIN:
                    innerMessage = BBDeviceController.DisplayText.TAP_CARD_AGAIN;
                    break;
                case PIN_TRY_LIMIT_EXCEEDED:
                    innerMessage = BBDeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
                    break;
                case LAST_PIN_TRY:
                    innerMessage = BBDeviceController.DisplayText.LAST_PIN_TRY;
                    break;
                case FINAL_CONFIRM:
                    innerMessage = BBDeviceController.DisplayText.FINAL_CONFIRM;
                    break;
                case TIMEOUT:
                    innerMessage = BBDeviceController.DisplayText.TIMEOUT;
                    break;
                case APPLICATION_EXPIRED:
                    innerMessage = BBDeviceController.DisplayText.APPLICATION_EXPIRED;
                    break;
            }
        }
        device.notifyDisplay(innerMessage);

    }

    @Override
    public final void k(boolean isRemoved) {
        // The isRemoved flag passes through, so both true and false reach onCardRemoved.
        device.onCardRemoved(isRemoved);
    }

    @Override
    public final void k0() {
        // Carries no data; the confirmation request itself is the whole event.
        device.onRequestFinalConfirm();
    }

    @Override public final void l(boolean isEmpty, Hashtable plainDataEncSerialNumber) {}

    @Override
    public final void l0(DeviceController.DeviceError errorCode, String detailErrorMsg) {
        // Fourteen DeviceError constants are handled, and the rest copy across by name. A null or
        // unlisted code still calls reportError, with a null code and the detail message intact.
        BBDeviceController.ErrorCode innerErrorType = null;
        if (errorCode != null) {
            switch (errorCode) {
                case UNKNOWN:
                    innerErrorType = BBDeviceController.ErrorCode.UNKNOWN;
                    break;
                case CMD_NOT_AVAILABLE:
                    innerErrorType = BBDeviceController.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case TIMEOUT:
                    innerErrorType = BBDeviceController.ErrorCode.TIMEOUT;
                    break;
                case DEVICE_BUSY:
                    innerErrorType = BBDeviceController.ErrorCode.DEVICE_BUSY;
                    break;
                // Four input-validation errors fall through to one INPUT_INVALID value, so a
                // receiver cannot tell them apart. For example, INPUT_OUT_OF_RANGE and
                // INPUT_LENGTH_ERROR both arrive as INPUT_INVALID, and only detailErrorMsg can
                // carry the difference.
                case INPUT_MAX_LENGTH_EXCEEDED:
                case INPUT_INVALID_FORMAT:
                case INPUT_OUT_OF_RANGE:
                case INPUT_LENGTH_ERROR:
                    innerErrorType = BBDeviceController.ErrorCode.INPUT_INVALID;
                    break;
                case CRC_ERROR:
                    innerErrorType = BBDeviceController.ErrorCode.CRC_ERROR;
                    break;
                case COMM_ERROR:
                    innerErrorType = BBDeviceController.ErrorCode.COMM_ERROR;
                    break;
                case FAIL_TO_START_BTV2:
                    innerErrorType = BBDeviceController.ErrorCode.FAIL_TO_START_BTV2;
                    break;
                case FAIL_TO_START_SERIAL:
                    innerErrorType = BBDeviceController.ErrorCode.FAIL_TO_START_SERIAL;
                    break;
                case FAIL_TO_START_AUDIO:
                    innerErrorType = BBDeviceController.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                case COMM_LINK_UNINITIALIZED:
                    innerErrorType = BBDeviceController.ErrorCode.COMM_LINK_UNINITIALIZED;
                    break;
                case BTV4_NOT_SUPPORTED:
                    innerErrorType = BBDeviceController.ErrorCode.BTV4_NOT_SUPPORTED;
                    break;
                case INVALID_FUNCTION_IN_CURRENT_MODE:
                    innerErrorType = BBDeviceController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
                    break;
            }
        }
        device.reportError(innerErrorType, detailErrorMsg);
    }

    @Override
    public final void m() {
        // The reset event carries no arguments.
        device.onDeviceReset();
    }

    @Override public final void m0(DeviceController.DataType data1, int data2) {}

    @Override public final void n() {}

    @Override public final void n0() {}

    @Override
    public final void o(Hashtable tlvData) {
        // The tlvData table is passed to onRequestOnlineProcess as received.
        device.onRequestOnlineProcess(tlvData);
    }

    @Override
    public final void o0(DeviceController.PinPromptStatus pinEntryStatus, String detail) {
        // Five prompt statuses copy across by name. Null or unlisted values give notifyKeyAction a
        // null status, with the detail string still attached.
        BBDeviceController.PinEntryOutcome innerPinEntryStatus = null;
        if (pinEntryStatus != null) {
            switch (pinEntryStatus) {
                case ENTERED:
                    innerPinEntryStatus = BBDeviceController.PinEntryOutcome.ENTERED;
                    break;
                case TIMEOUT:
                    innerPinEntryStatus = BBDeviceController.PinEntryOutcome.TIMEOUT;
                    break;
                case CANCEL:
                    innerPinEntryStatus = BBDeviceController.PinEntryOutcome.CANCEL;
                    break;
                case BYPASS:
                    innerPinEntryStatus = BBDeviceController.PinEntryOutcome.BYPASS;
                    break;
                case WRONG_LENGTH:
                    innerPinEntryStatus = BBDeviceController.PinEntryOutcome.WRONG_LENGTH;
                    break;
            }
        }
        device.notifyKeyAction(innerPinEntryStatus, detail);
    }

    @Override public final void p(boolean isDukpt) {}

    @Override public final void p0(DeviceController.ConnectionEvent connectionEvent, Hashtable data) {}

    @Override
    public final void q(boolean diffAmountInRecord) {
        // The mismatch flag is forwarded unchanged; false is passed on as well as true.
        device.onAmountMismatch(diffAmountInRecord);
    }

    @Override public final void q0(DeviceController.ReaderStatus readerStatus) {}

    @Override public final void r() {}

    @Override public final void r0() {}

    @Override
    public final void s(Hashtable tlvData) {
        // Batch TLV data goes through as received.
        device.onBatchData(tlvData);
    }

    @Override
    public final void s0() {
        // No arguments: the event itself signals that no response came.
        device.notifyNoResponse();
    }

    @Override public final void t(boolean onOff, Hashtable data) {}

    @Override public final void t0(boolean checkCertPksc) {}

    @Override public final void u(String batteryStatus) {}

    @Override
    public final void u0() {
        // Forwards a bare power event with no data.
        device.notifyPowerEvent();
    }

    @Override
    public final void v(ArrayList applicationIdentifierList) {
        // This path always passes false as the second argument to notifyApplicationList; the list
        // is not copied or filtered here.
        device.notifyApplicationList(applicationIdentifierList, false);
    }

    @Override
    public final void v0(DeviceController.PrinterStatus printerStatus) {
        // Five printer states copy across by name. A null or unlisted status calls
        // notifyPrinterResult with null.
        BBDeviceController.PrinterResult innerPrinterResult = null;
        if (printerStatus != null) {
            switch (printerStatus) {
                case SUCCESS:
                    innerPrinterResult = BBDeviceController.PrinterResult.SUCCESS;
                    break;
                case PRINTER_ERROR:
                    innerPrinterResult = BBDeviceController.PrinterResult.PRINTER_ERROR;
                    break;
                case OVERHEAT:
                    innerPrinterResult = BBDeviceController.PrinterResult.OVERHEAT;
                    break;
                case NO_PAPER_OR_COVER_OPENED:
                    innerPrinterResult = BBDeviceController.PrinterResult.NO_PAPER_OR_COVER_OPENED;
                    break;
                case WRONG_PRINTER_COMMAND:
                    innerPrinterResult = BBDeviceController.PrinterResult.WRONG_PRINTER_COMMAND;
                    break;
            }
        }
        device.notifyPrinterResult(innerPrinterResult);
    }

    @Override public final void w(Hashtable responseData) {}

    @Override public final void w0() {}

    @Override
    public final void x() {
        // Forwards the ready event with no arguments.
        device.notifyReady();
    }

    @Override
    public final void x0(DeviceController.TransactionResult transactionResult) {
        // Eighteen outcomes copy across one to one. CANCELED_OR_TIMEOUT, CANCELED and TIMEOUT each
        // stay distinct rather than merging. Null or unlisted results reach
        // notifyTransactionOutcome as null.
        BBDeviceController.TransactionOutcome innerTransactionResult = null;
        if (transactionResult != null) {
            switch (transactionResult) {
                case APPROVED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.APPROVED;
                    break;
                case TERMINATED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.TERMINATED;
                    break;
                case DECLINED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.DECLINED;
                    break;
                case CANCELED_OR_TIMEOUT:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.CANCELED_OR_TIMEOUT;
                    break;
                case CAPK_FAIL:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.CAPK_FAIL;
                    break;
                case NOT_ICC:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.NOT_ICC;
                    break;
                case SELECT_APP_FAIL:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.SELECT_APP_FAIL;
                    break;
                case DEVICE_ERROR:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.DEVICE_ERROR;
                    break;
                case APPLICATION_BLOCKED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                case CARD_NOT_SUPPORTED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                case MISSING_MANDATORY_DATA:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                case CARD_BLOCKED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.CARD_BLOCKED;
                    break;
                case ICC_CARD_REMOVED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
                case INVALID_ICC_DATA:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                case CANCELED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.CANCELED;
                    break;
                case NO_EMV_APPS:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.NO_EMV_APPS;
                    break;
                case CONDITION_NOT_SATISFIED:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                case TIMEOUT:
                    innerTransactionResult = BBDeviceController.TransactionOutcome.TIMEOUT;
                    break;
            }
        }
        device.notifyTransactionOutcome(innerTransactionResult);
    }

    @Override public final void y(boolean isAuthentic, Hashtable emvData) {}

    @Override public final void y0(DeviceController.ReaderEvent readerEvent, String data) {}

    @Override public final void z(boolean isValid, Hashtable data) {}

    /**
     * Stores the controller reference without a null check; see the field note for the
     * consequence.
     */
    protected DeviceEventHandler(BBDeviceController device) {
        this.device = device;
    }
}
