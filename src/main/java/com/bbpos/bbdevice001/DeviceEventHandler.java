package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Adapter that receives every z0.a_2.b3_2 callback and forwards the ones this package uses to
 * DeviceController, translating the z0 enum values into DeviceController's own enums. Callbacks
 * with an empty body reach no listener, so wiring a new event up means adding a forwarding call
 * here as well as a DeviceController method.
 */
final class DeviceEventHandler implements z0.a_2.b3_2 {
    private DeviceController device;
    /**
     * Empty overrides like this one discard the event and its arguments; nothing is stored or
     * forwarded.
     */
    @Override public final void A(String serialNumber) {}

    @Override public final void B(List traceLogList) {}

    @Override
    public final void C(boolean success, String logId) {
        device.onLogResult(success, logId);
    }

    @Override public final void D() {}

    @Override
    public final void E(boolean success) {
        device.onEnableResult(success);
    }
    @Override public final void F(boolean success, Hashtable errorMsg) {}

    @Override
    public final void G(String ksn) {
        device.onKsn(ksn);
    }

    @Override
    public final void H(boolean success, Hashtable errorMsg) {
        device.onUpdateResult(success, errorMsg);
    }

    @Override public final void I(z0.i_2 readerInfo) {}

    @Override
    public final void J(z0.a_2.c3_2 level) {
        // Stays null unless the level is LOW or CRITICALLY_LOW, so a null level or any other
        // constant still fires onBatteryLow, with a null state; receivers must handle null.
        DeviceController.BatteryState innerLevel = null;
        if (level != null) {
            switch (level) {
                case LOW:
                    innerLevel = DeviceController.BatteryState.LOW;
                    break;
                case CRITICALLY_LOW:
                    innerLevel = DeviceController.BatteryState.CRITICALLY_LOW;
                    break;
            }
        }
        device.onBatteryLow(innerLevel);
    }

    @Override public final void K(int percent) {}

    @Override
    public final void L(z0.a_2.w3_2 inputDevice) {
        // Only PHONE and KEYPAD are translated; a null argument or any other constant is forwarded
        // as null rather than skipped.
        DeviceController.InputDeviceType innerType = null;
        if (inputDevice != null) {
            switch (inputDevice) {
                case PHONE:
                    innerType = DeviceController.InputDeviceType.PHONE;
                    break;
                case KEYPAD:
                    innerType = DeviceController.InputDeviceType.KEYPAD;
                    break;
            }
        }
        device.onInputDevice(innerType);
    }

    @Override public final void M(boolean success) {}

    @Override
    public final void N(z0.a_2.e3_2 entryMode) {
        // Name-for-name copy across eight modes. A constant of z0.a_2.e3_2 without a case here
        // reaches onWaitingForCard as null, as does a null entryMode.
        DeviceController.CardEntryMode mode = null;
        if (entryMode != null) {
            switch (entryMode) {
                case SWIPE:
                    mode = DeviceController.CardEntryMode.SWIPE;
                    break;
                case INSERT:
                    mode = DeviceController.CardEntryMode.INSERT;
                    break;
                case TAP:
                    mode = DeviceController.CardEntryMode.TAP;
                    break;
                case INSERT_OR_TAP:
                    mode = DeviceController.CardEntryMode.INSERT_OR_TAP;
                    break;
                case SWIPE_OR_TAP:
                    mode = DeviceController.CardEntryMode.SWIPE_OR_TAP;
                    break;
                case SWIPE_OR_INSERT:
                    mode = DeviceController.CardEntryMode.SWIPE_OR_INSERT;
                    break;
                case SWIPE_OR_INSERT_OR_TAP:
                    mode = DeviceController.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
                    break;
                case MANUAL_PAN_ENTRY:
                    mode = DeviceController.CardEntryMode.MANUAL_PAN_ENTRY;
                    break;
            }
        }
        device.onWaitingForCard(mode);
    }

    @Override
    public final void O(z0.a_2.z3_2 processType, String statusMsg) {
        // Status translation is shared with X through EnumMapper.convertTlvStatus, so both
        // callbacks report the same DeviceController value for the same z0.a_2.z3_2 constant.
        device.onProcessStatus(EnumMapper.convertTlvStatus(processType), statusMsg);
    }

    @Override public final void P() {}

    @Override
    public final void Q(boolean success, String resultStr) {
        device.onCommandResult(success, resultStr);
    }

    @Override public final void R(Hashtable emvParams) {}

    @Override public final void S(z0.a_2.k3_2 displayEvent) {}

    @Override
    public final void T() {
        device.onAudioDevicePlugged();
    }

	@Override
    public final void U(BluetoothDevice bluetoothDevice) {

        // BluetoothDevice.getType() exists only from API 18, so older platforms skip the type
        // check and always take the classic path.
        if (Build.VERSION.SDK_INT >= 18) {
			// Even on API 18 and later, a device without the BLE feature is treated as classic
			// whatever type it reports.
			if (device.context.getPackageManager().hasSystemFeature(
					PackageManager.FEATURE_BLUETOOTH_LE)) {
				// Only DEVICE_TYPE_LE goes to handleLeDevice; DUAL and UNKNOWN fall back to
				// classic. A type value outside these four calls neither handler, so nothing
				// handles the device.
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
			device.handleClassicDevice(bluetoothDevice);
		}

    }

    @Override public final void V() {}

    @Override public final void W() {}

    @Override
    public final void X(z0.a_2.z3_2 processType) {
        device.onProcessStarted(EnumMapper.convertTlvStatus(processType));
    }

    @Override public final void Y(boolean success) {}

    @Override
    public final void Z(z0.a_2.v3_2 pinResult, Hashtable decryptData) {
        // Six PIN results map by name. decryptData is passed on as received, including when the
        // result maps to null.
        DeviceController.PinEntryResult innerResult = null;
        if (pinResult != null) {
            switch (pinResult) {
                case ENTERED:
                    innerResult = DeviceController.PinEntryResult.ENTERED;
                    break;
                case BYPASS:
                    innerResult = DeviceController.PinEntryResult.BYPASS;
                    break;
                case CANCEL:
                    innerResult = DeviceController.PinEntryResult.CANCEL;
                    break;
                case TIMEOUT:
                    innerResult = DeviceController.PinEntryResult.TIMEOUT;
                    break;
                case WRONG_PIN_LENGTH:
                    innerResult = DeviceController.PinEntryResult.WRONG_PIN_LENGTH;
                    break;
                case INCORRECT_PIN:
                    innerResult = DeviceController.PinEntryResult.INCORRECT_PIN;
                    break;
            }
        }
        device.onPinEntryResult(innerResult, decryptData);
    }

    @Override
    public final void a(String weiXinResult) {
        device.onWeiXinResult(weiXinResult);
    }

    @Override public final void a0(z0.a_2.c4_2 commandType, Hashtable resultData) {}

    @Override
    public final void b() {
        device.onAudioDeviceUnplugged();
    }

    @Override public final void b0(boolean success, Hashtable resultData) {}

    @Override
    public final void c(String resultStr) {
        device.onResultString(resultStr);
    }

    @Override public final void c0(Hashtable resultData) {}

    @Override public final void d(boolean finalConfirm) {}

    @Override public final void d0(boolean success, Hashtable resultData) {}

    @Override public final void e(boolean success, String chipMaskedPan, String chipSeqNum, int chipSn) {}

    @Override public final void e0(boolean success, String resultStr) {}

    @Override
    public final void f() {

        device.onBluetoothConnected();
    }

    @Override
    public final void f0(boolean success, Hashtable resultData) {
        device.onDataResult(success, resultData);
    }

    @Override
    public final void g() {
        device.onBluetoothDisconnected();
    }

    @Override public final void g0() {}

    @Override
    public final void h(int indexToDisplay, boolean displayStatus) {
        device.onDisplayIndex(indexToDisplay, displayStatus);
    }

    @Override public final void h0() {}

    @Override
    public final void i() {
        device.onRequestClearDisplay();
    }

    @Override
    public final void i0(z0.a_2.f3_2 cardStatus, Hashtable data) {
        // Nine card states copy across by name. A null or unlisted status still calls
        // onCardStatus, with a null type and the original data table.
        DeviceController.CardStatusType type = null;
        if (cardStatus != null) {
            switch (cardStatus) {
                case NO_CARD:
                    type = DeviceController.CardStatusType.NO_CARD;
                    break;
                case INSERTED_CARD:
                    type = DeviceController.CardStatusType.INSERTED_CARD;
                    break;
                case NOT_ICC:
                    type = DeviceController.CardStatusType.NOT_ICC;
                    break;
                case BAD_SWIPE:
                    type = DeviceController.CardStatusType.BAD_SWIPE;
                    break;
                case MCR:
                    type = DeviceController.CardStatusType.MCR;
                    break;
                case MAG_HEAD_FAIL:
                    type = DeviceController.CardStatusType.MAG_HEAD_FAIL;
                    break;
                case USE_ICC_CARD:
                    type = DeviceController.CardStatusType.USE_ICC_CARD;
                    break;
                case TAP_CARD_DETECTED:
                    type = DeviceController.CardStatusType.TAP_CARD_DETECTED;
                    break;
                case MANUAL_PAN_ENTRY:
                    type = DeviceController.CardStatusType.MANUAL_PAN_ENTRY;
                    break;
            }
        }
        device.onCardStatus(type, data);
    }

    @Override
    public final void j(boolean isSuccess) {
        device.onInjectResult(isSuccess);
    }

    @Override
    public final void j0(z0.a_2.m3_2 displayMessage) {
        // Name-for-name copy into DisplayText. Any z0.a_2.m3_2 constant without a case here, and a
        // null message, produce onRequestDisplayText(null), so a new message on the z0 side needs
        // both a matching case and a DisplayText constant.
        DeviceController.DisplayText innerMessage = null;
        if (displayMessage != null) {
            switch (displayMessage) {
                case INSERT_CARD:
                    innerMessage = DeviceController.DisplayText.INSERT_CARD;
                    break;
                case REMOVE_CARD:
                    innerMessage = DeviceController.DisplayText.REMOVE_CARD;
                    break;
                case TRY_AGAIN:
                    innerMessage = DeviceController.DisplayText.TRY_AGAIN;
                    break;
                case MULTIPLE_CARDS_DETECTED:
                    innerMessage = DeviceController.DisplayText.MULTIPLE_CARDS_DETECTED;
                    break;
                case APPROVED:
                    innerMessage = DeviceController.DisplayText.APPROVED;
                    break;
                case DECLINED:
                    innerMessage = DeviceController.DisplayText.DECLINED;
                    break;
                case PLEASE_WAIT:
                    innerMessage = DeviceController.DisplayText.PLEASE_WAIT;
                    break;
                case ENTER_AMOUNT:
                    innerMessage = DeviceController.DisplayText.ENTER_AMOUNT;
                    break;
                case INSERT_OR_SWIPE_CARD:
                    innerMessage = DeviceController.DisplayText.INSERT_OR_SWIPE_CARD;
                    break;
                case REFER_TO_YOUR_PAYMENT_DEVICE:
                    innerMessage = DeviceController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case NOT_ACCEPTED:
                    innerMessage = DeviceController.DisplayText.NOT_ACCEPTED;
                    break;
                case TRANSACTION_TERMINATED:
                    innerMessage = DeviceController.DisplayText.TRANSACTION_TERMINATED;
                    break;
                case PROCESSING:
                    innerMessage = DeviceController.DisplayText.PROCESSING;
                    break;
                case CALL_YOUR_BANK:
                    innerMessage = DeviceController.DisplayText.CALL_YOUR_BANK;
                    break;
                case PIN_OK:
                    innerMessage = DeviceController.DisplayText.PIN_OK;
                    break;
                case INCORRECT_PIN:
                    innerMessage = DeviceController.DisplayText.INCORRECT_PIN;
                    break;
                case ENTER_PIN:
                    innerMessage = DeviceController.DisplayText.ENTER_PIN;
                    break;
                case SELECT_ACCOUNT:
                    innerMessage = DeviceController.DisplayText.SELECT_ACCOUNT;
                    break;
                case USE_MAG_STRIPE:
                    innerMessage = DeviceController.DisplayText.USE_MAG_STRIPE;
                    break;
                case APPROVED_PLEASE_SIGN:
                    innerMessage = DeviceController.DisplayText.APPROVED_PLEASE_SIGN;
                    break;
                case AUTHORISING:
                    innerMessage = DeviceController.DisplayText.AUTHORISING;
                    break;
                case INSERT_OR_TAP_CARD:
                    innerMessage = DeviceController.DisplayText.INSERT_OR_TAP_CARD;
                    break;
                case SHOW_THANK_YOU:
                    innerMessage = DeviceController.DisplayText.SHOW_THANK_YOU;
                    break;
                case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
                    innerMessage = DeviceController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
                    break;
                case TAP_CARD_AGAIN:
                    innerMessage = DeviceController.DisplayText.TAP_CARD_AGAIN;
                    break;
                case PIN_TRY_LIMIT_EXCEEDED:
                    innerMessage = DeviceController.DisplayText.PIN_TRY_LIMIT_EXCEEDED;
                    break;
                case LAST_PIN_TRY:
                    innerMessage = DeviceController.DisplayText.LAST_PIN_TRY;
                    break;
                case FINAL_CONFIRM:
                    innerMessage = DeviceController.DisplayText.FINAL_CONFIRM;
                    break;
                case TIMEOUT:
                    innerMessage = DeviceController.DisplayText.TIMEOUT;
                    break;
                case APPLICATION_EXPIRED:
                    innerMessage = DeviceController.DisplayText.APPLICATION_EXPIRED;
                    break;
            }
        }
        device.onRequestDisplayText(innerMessage);

    }

    @Override
    public final void k(boolean isRemoved) {
        device.onCardRemoved(isRemoved);
    }

    @Override
    public final void k0() {
        device.onRequestFinalConfirm();
    }

    @Override public final void l(boolean isEmpty, Hashtable plainDataEncSerialNumber) {}

    @Override
    public final void l0(z0.a_2.s3_2 errorCode, String detailErrorMsg) {
        // Mostly a name-for-name copy, except that the four INPUT_* codes collapse into the single
        // INPUT_INVALID, so receivers can tell length, format and range errors apart only through
        // detailErrorMsg. Unlisted codes and null arrive as a null type with the message intact.
        DeviceController.ErrorType innerErrorType = null;
        if (errorCode != null) {
            switch (errorCode) {
                case UNKNOWN:
                    innerErrorType = DeviceController.ErrorType.UNKNOWN;
                    break;
                case CMD_NOT_AVAILABLE:
                    innerErrorType = DeviceController.ErrorType.CMD_NOT_AVAILABLE;
                    break;
                case TIMEOUT:
                    innerErrorType = DeviceController.ErrorType.TIMEOUT;
                    break;
                case DEVICE_BUSY:
                    innerErrorType = DeviceController.ErrorType.DEVICE_BUSY;
                    break;
                case INPUT_MAX_LENGTH_EXCEEDED:
                case INPUT_INVALID_FORMAT:
                case INPUT_OUT_OF_RANGE:
                case INPUT_LENGTH_ERROR:
                    innerErrorType = DeviceController.ErrorType.INPUT_INVALID;
                    break;
                case CRC_ERROR:
                    innerErrorType = DeviceController.ErrorType.CRC_ERROR;
                    break;
                case COMM_ERROR:
                    innerErrorType = DeviceController.ErrorType.COMM_ERROR;
                    break;
                case FAIL_TO_START_BTV2:
                    innerErrorType = DeviceController.ErrorType.FAIL_TO_START_BTV2;
                    break;
                case FAIL_TO_START_SERIAL:
                    innerErrorType = DeviceController.ErrorType.FAIL_TO_START_SERIAL;
                    break;
                case FAIL_TO_START_AUDIO:
                    innerErrorType = DeviceController.ErrorType.FAIL_TO_START_AUDIO;
                    break;
                case COMM_LINK_UNINITIALIZED:
                    innerErrorType = DeviceController.ErrorType.COMM_LINK_UNINITIALIZED;
                    break;
                case BTV4_NOT_SUPPORTED:
                    innerErrorType = DeviceController.ErrorType.BTV4_NOT_SUPPORTED;
                    break;
                case INVALID_FUNCTION_IN_CURRENT_MODE:
                    innerErrorType = DeviceController.ErrorType.INVALID_FUNCTION_IN_CURRENT_MODE;
                    break;
            }
        }
        device.onError(innerErrorType, detailErrorMsg);
    }

    @Override
    public final void m() {
        device.onDeviceReset();
    }

    @Override public final void m0(z0.a_2.a3_2 data1, int data2) {}

    @Override public final void n() {}

    @Override public final void n0() {}

    @Override
    public final void o(Hashtable tlvData) {
        device.onRequestOnlineProcess(tlvData);
    }

    @Override
    public final void o0(z0.a_2.u3_2 pinEntryStatus, String detail) {
        // Separate from Z: this reports through PinEntryOutcome, where the length case is
        // WRONG_LENGTH rather than WRONG_PIN_LENGTH, and no INCORRECT_PIN case is mapped here.
        // Null or unlisted status is forwarded as null along with detail.
        DeviceController.PinEntryOutcome innerPinEntryStatus = null;
        if (pinEntryStatus != null) {
            switch (pinEntryStatus) {
                case ENTERED:
                    innerPinEntryStatus = DeviceController.PinEntryOutcome.ENTERED;
                    break;
                case TIMEOUT:
                    innerPinEntryStatus = DeviceController.PinEntryOutcome.TIMEOUT;
                    break;
                case CANCEL:
                    innerPinEntryStatus = DeviceController.PinEntryOutcome.CANCEL;
                    break;
                case BYPASS:
                    innerPinEntryStatus = DeviceController.PinEntryOutcome.BYPASS;
                    break;
                case WRONG_LENGTH:
                    innerPinEntryStatus = DeviceController.PinEntryOutcome.WRONG_LENGTH;
                    break;
            }
        }
        device.onPinEntryOutcome(innerPinEntryStatus, detail);
    }

    @Override public final void p(boolean isDukpt) {}

    @Override public final void p0(z0.a_2.t3_2 connectionEvent, Hashtable data) {}

    @Override
    public final void q(boolean diffAmountInRecord) {
        device.onAmountMismatch(diffAmountInRecord);
    }

    @Override public final void q0(z0.a_2.j3_2 readerStatus) {}

    @Override public final void r() {}

    @Override public final void r0() {}

    @Override
    public final void s(Hashtable tlvData) {
        device.onBatchData(tlvData);
    }

    @Override
    public final void s0() {
        device.onNoDeviceDetected();
    }

    @Override public final void t(boolean onOff, Hashtable data) {}

    @Override public final void t0(boolean checkCertPksc) {}

    @Override public final void u(String batteryStatus) {}

    @Override
    public final void u0() {
        device.onPowerDown();
    }

    @Override
    public final void v(ArrayList applicationIdentifierList) {
        // The second argument is fixed at false on this path; this callback never passes true.
        device.onApplicationList(applicationIdentifierList, false);
    }

    @Override
    public final void v0(z0.a_2.x3_2 printerStatus) {
        // Five printer states map by name; a null or unlisted status is reported as a null
        // PrinterResult.
        DeviceController.PrinterResult innerPrinterResult = null;
        if (printerStatus != null) {
            switch (printerStatus) {
                case SUCCESS:
                    innerPrinterResult = DeviceController.PrinterResult.SUCCESS;
                    break;
                case PRINTER_ERROR:
                    innerPrinterResult = DeviceController.PrinterResult.PRINTER_ERROR;
                    break;
                case OVERHEAT:
                    innerPrinterResult = DeviceController.PrinterResult.OVERHEAT;
                    break;
                case NO_PAPER_OR_COVER_OPENED:
                    innerPrinterResult = DeviceController.PrinterResult.NO_PAPER_OR_COVER_OPENED;
                    break;
                case WRONG_PRINTER_COMMAND:
                    innerPrinterResult = DeviceController.PrinterResult.WRONG_PRINTER_COMMAND;
                    break;
            }
        }
        device.onPrinterResult(innerPrinterResult);
    }

    @Override public final void w(Hashtable responseData) {}

    @Override public final void w0() {}

    @Override
    public final void x() {
        device.onRequestSetAmount();
    }

    @Override
    public final void x0(z0.a_2.a4_2 transactionResult) {
        // Eighteen outcomes copy by name. CANCELED, TIMEOUT and CANCELED_OR_TIMEOUT stay distinct
        // values, so a receiver looking for a cancel or timeout has to test each one that applies.
        // Null or unlisted results arrive as null.
        DeviceController.TransactionOutcome innerTransactionResult = null;
        if (transactionResult != null) {
            switch (transactionResult) {
                case APPROVED:
                    innerTransactionResult = DeviceController.TransactionOutcome.APPROVED;
                    break;
                case TERMINATED:
                    innerTransactionResult = DeviceController.TransactionOutcome.TERMINATED;
                    break;
                case DECLINED:
                    innerTransactionResult = DeviceController.TransactionOutcome.DECLINED;
                    break;
                case CANCELED_OR_TIMEOUT:
                    innerTransactionResult = DeviceController.TransactionOutcome.CANCELED_OR_TIMEOUT;
                    break;
                case CAPK_FAIL:
                    innerTransactionResult = DeviceController.TransactionOutcome.CAPK_FAIL;
                    break;
                case NOT_ICC:
                    innerTransactionResult = DeviceController.TransactionOutcome.NOT_ICC;
                    break;
                case SELECT_APP_FAIL:
                    innerTransactionResult = DeviceController.TransactionOutcome.SELECT_APP_FAIL;
                    break;
                case DEVICE_ERROR:
                    innerTransactionResult = DeviceController.TransactionOutcome.DEVICE_ERROR;
                    break;
                case APPLICATION_BLOCKED:
                    innerTransactionResult = DeviceController.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                case CARD_NOT_SUPPORTED:
                    innerTransactionResult = DeviceController.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                case MISSING_MANDATORY_DATA:
                    innerTransactionResult = DeviceController.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                case CARD_BLOCKED:
                    innerTransactionResult = DeviceController.TransactionOutcome.CARD_BLOCKED;
                    break;
                case ICC_CARD_REMOVED:
                    innerTransactionResult = DeviceController.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
                case INVALID_ICC_DATA:
                    innerTransactionResult = DeviceController.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                case CANCELED:
                    innerTransactionResult = DeviceController.TransactionOutcome.CANCELED;
                    break;
                case NO_EMV_APPS:
                    innerTransactionResult = DeviceController.TransactionOutcome.NO_EMV_APPS;
                    break;
                case CONDITION_NOT_SATISFIED:
                    innerTransactionResult = DeviceController.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                case TIMEOUT:
                    innerTransactionResult = DeviceController.TransactionOutcome.TIMEOUT;
                    break;
            }
        }
        device.onTransactionResult(innerTransactionResult);
    }

    @Override public final void y(boolean isAuthentic, Hashtable emvData) {}

    @Override public final void y0(z0.a_2.y3_2 readerEvent, String data) {}

    @Override public final void z(boolean isValid, Hashtable data) {}

    /**
     * The controller must be non-null: every forwarding method dereferences it without a check,
     * and it is assigned only here.
     */
    protected DeviceEventHandler(DeviceController device) {
        this.device = device;
    }
}
