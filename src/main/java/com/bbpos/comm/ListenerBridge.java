/*
 * Translates the payment library's PaymentListener callbacks into calls on a ReaderController.
 * Strings, flags and Hashtables pass through unchanged. Each library enum is turned into a number
 * by indexing an EnumOrdinalMaps table with its ordinal, and that number picks the matching
 * ReaderController enum. A null input or an unlisted number yields null, and the null is still
 * forwarded. Callbacks with empty bodies forward nothing. Discovered Bluetooth devices go to
 * either the classic or the BLE connect path, depending on platform support and device type.
 */
package com.bbpos.comm;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import bridge.Peripheral;
import device.bridge.PaymentController.BatteryLevel;
import device.bridge.PaymentController.CardInputMode;
import device.bridge.PaymentController.CardStatus;
import device.bridge.PaymentController.CommandEvent;
import device.bridge.PaymentController.DisplayPrompt;
import device.bridge.PaymentController.ErrorCode;
import device.bridge.PaymentController.KeypadDevice;
import device.bridge.PaymentController.KeypadResult;
import device.bridge.PaymentController.MenuEvent;
import device.bridge.PaymentController.PaymentListener;
import device.bridge.PaymentController.PinResult;
import device.bridge.PaymentController.PrinterStatus;
import device.bridge.PaymentController.TransactionResult;
import device.bridge.PaymentController.TransactionStep;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class ListenerBridge implements PaymentListener {
	/**
	 * Receives every forwarded event except onInitialized. It is set once in the constructor, so
	 * it must be non-null before the library delivers any callback.
	 */
	private ReaderController owner;

	/**
	 * An empty body like this drops the event, and the controller never sees it. The same holds
	 * for every other empty handler here.
	 */
	@Override
	public final void onDisplayMessage(String message)
	{
	}

	@Override
	public final void onTokenList(List tokens)
	{
	}

	@Override
	public final void onStatusChange(boolean success, String message)
	{
		owner.handleStatusChange(success, message);
	}

	@Override
	public final void onIdle()
	{
	}

	@Override
	public final void onPowerStateChanged(boolean powered)
	{
		// Forwards to handlePowerState. onPowerChanged carries a similar flag but calls
		// setPowerChanged instead, so the two paths reach different controller methods.
		owner.handlePowerState(powered);
	}

	@Override
	public final void onHashtableEvent(boolean success, Hashtable data)
	{
	}

	@Override
	public final void onTextUpdate(String text)
	{
		owner.handleText(text);
	}

	@Override
	public final void onDataUpdate(boolean success, Hashtable data)
	{
		owner.handleData(success, data);
	}

	@Override
	public final void onMenuEvent(MenuEvent menuEvent, String message)
	{
	}

	@Override
	public final void onErrorCode(ErrorCode code, String message)
	{
		ReaderController.ErrorCode errorCode = null;
		// The library enum's ordinal indexes errorCodeOrdinals, and the stored number selects the
		// case. For example, a stored 11 gives CRC_ERROR. A stored 4, 0 or anything above 21 falls
		// to default and leaves errorCode null.
		if (code != null)
			switch (EnumOrdinalMaps.errorCodeOrdinals[code.ordinal()])
			{
			default:
				break;
			case 1:
				errorCode = ReaderController.ErrorCode.UNKNOWN;
				break;
			case 2:
				errorCode = ReaderController.ErrorCode.CMD_NOT_AVAILABLE;
				break;
			case 3:
				errorCode = ReaderController.ErrorCode.TIMEOUT;
				break;
			case 5:
				errorCode = ReaderController.ErrorCode.DEVICE_BUSY;
				break;
			// The five numbers 6 to 10 all become INPUT_INVALID, so the controller cannot tell
			// these inputs apart.
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				errorCode = ReaderController.ErrorCode.INPUT_INVALID;
				break;
			case 11:
				errorCode = ReaderController.ErrorCode.CRC_ERROR;
				break;
			case 12:
				errorCode = ReaderController.ErrorCode.COMM_ERROR;
				break;
			case 13:
				errorCode = ReaderController.ErrorCode.FAIL_TO_START_BTV2;
				break;
			case 14:
				errorCode = ReaderController.ErrorCode.FAIL_TO_START_BTV4;
				break;
			case 15:
				errorCode = ReaderController.ErrorCode.FAIL_TO_START_AUDIO;
				break;
			case 16:
				errorCode = ReaderController.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
				break;
			case 17:
				errorCode = ReaderController.ErrorCode.COMM_LINK_UNINITIALIZED;
				break;
			// Both 18 and 19 become ILLEGAL_STATE.
			case 18:
			case 19:
				errorCode = ReaderController.ErrorCode.ILLEGAL_STATE;
				break;
			case 20:
				errorCode = ReaderController.ErrorCode.BTV4_NOT_SUPPORTED;
				break;
			case 21:
				errorCode = ReaderController.ErrorCode.FAIL_TO_START_SERIAL;
			}
		// Runs even for a null or unmatched code, so handleError must accept a null errorCode
		// alongside the message.
		owner.handleError(errorCode, message);
	}

	@Override
	public final void onTransactionResult(TransactionResult result, Hashtable data)
	{
		ReaderController.EmvResult emvResult = null;
		// Uses the same ordinal lookup as onErrorCode. Stored numbers 1 to 16 each map to one
		// EmvResult; for example, 3 gives DECLINED. Any other number, or a null result, leaves
		// emvResult null.
		if (result != null)
			switch (EnumOrdinalMaps.transactionResultOrdinals[result.ordinal()])
			{
			default:
				break;
			case 1:
				emvResult = ReaderController.EmvResult.APPROVED;
				break;
			case 2:
				emvResult = ReaderController.EmvResult.TERMINATED;
				break;
			case 3:
				emvResult = ReaderController.EmvResult.DECLINED;
				break;
			case 4:
				emvResult = ReaderController.EmvResult.CANCEL;
				break;
			case 5:
				emvResult = ReaderController.EmvResult.CAPK_FAIL;
				break;
			case 6:
				emvResult = ReaderController.EmvResult.NOT_ICC;
				break;
			case 7:
				emvResult = ReaderController.EmvResult.SELECT_APP_FAIL;
				break;
			case 8:
				emvResult = ReaderController.EmvResult.DEVICE_ERROR;
				break;
			case 9:
				emvResult = ReaderController.EmvResult.APPLICATION_BLOCKED;
				break;
			case 10:
				emvResult = ReaderController.EmvResult.ICC_CARD_REMOVED;
				break;
			case 11:
				emvResult = ReaderController.EmvResult.CARD_BLOCKED;
				break;
			case 12:
				emvResult = ReaderController.EmvResult.CARD_NOT_SUPPORTED;
				break;
			case 13:
				emvResult = ReaderController.EmvResult.CONDITION_NOT_SATISFIED;
				break;
			case 14:
				emvResult = ReaderController.EmvResult.INVALID_ICC_DATA;
				break;
			case 15:
				emvResult = ReaderController.EmvResult.MISSING_MANDATORY_DATA;
				break;
			case 16:
				emvResult = ReaderController.EmvResult.NO_EMV_APPS;
			}
		// Only the mapped result reaches the controller, and the data Hashtable is not passed on.
		owner.handleEmvResult(emvResult);
	}

	@Override
	public final void onReady()
	{
	}

	@Override
	public final void onCommandEvent(CommandEvent commandEvent, String message)
	{
	}

	@Override
	public final void onDisconnected()
	{
	}

	@Override
	public final void onTransactionStep(TransactionStep step)
	{
		// Conversion is delegated to EnumOrdinalMaps.mapTlvStatus instead of an inline switch, and
		// onEntryEvent uses the same helper, so both deliver the same status type.
		owner.handleTransactionStep(EnumOrdinalMaps.mapTlvStatus(step));
	}

	@Override
	public final void onStringArray(String[] values)
	{
	}

	@Override
	public final void onPeripheral(Peripheral peripheral)
	{
	}

	@Override
	public final void onCardInputMode(CardInputMode mode)
	{
		ReaderController.CardInputMode cardInputMode = null;
		// Stored numbers 1 to 7 cover single and combined modes. For example, 6 gives
		// INSERT_OR_TAP and 7 gives SWIPE_OR_INSERT_OR_TAP. Anything else, or a null mode,
		// forwards null.
		if (mode != null)
			switch (EnumOrdinalMaps.cardInputModeOrdinals[mode.ordinal()])
			{
			default:
				break;
			case 1:
				cardInputMode = ReaderController.CardInputMode.SWIPE_OR_INSERT;
				break;
			case 2:
				cardInputMode = ReaderController.CardInputMode.SWIPE;
				break;
			case 3:
				cardInputMode = ReaderController.CardInputMode.INSERT;
				break;
			case 4:
				cardInputMode = ReaderController.CardInputMode.TAP;
				break;
			case 5:
				cardInputMode = ReaderController.CardInputMode.SWIPE_OR_TAP;
				break;
			case 6:
				cardInputMode = ReaderController.CardInputMode.INSERT_OR_TAP;
				break;
			case 7:
				cardInputMode = ReaderController.CardInputMode.SWIPE_OR_INSERT_OR_TAP;
			}
		owner.handleCardInputMode(cardInputMode);
	}

	@Override
	public final void onBoolStringEvent(boolean success, String message)
	{
	}

	@Override
	public final void onRecordStep(CardStatus cardStatus, String message)
	{
		// mapCardStatus is shared with onHashtableStep, so a record step and a table step with the
		// same library status report the same controller status.
		owner.handleRecordStep(EnumOrdinalMaps.mapCardStatus(cardStatus), message);
	}

	@Override
	public final void onHashtableStep(CardStatus cardStatus, Hashtable data)
	{
		owner.handleRecordTable(EnumOrdinalMaps.mapCardStatus(cardStatus), data);
	}

	@Override
	public final void onDeviceRestart()
	{
		owner.handleDeviceRestart();
	}

	@Override
	public final void onBatteryLevel(BatteryLevel level)
	{
		ReaderController.BatteryLevel batteryLevel = null;
		// Only two levels are mapped: stored 1 gives LOW and stored 2 gives CRITICALLY_LOW. Every
		// other number, like a null level, leaves batteryLevel null.
		if (level != null)
		{
			int i = EnumOrdinalMaps.batteryLevelOrdinals[level.ordinal()];
			if (i != 1)
			{
				if (i == 2)
					batteryLevel = ReaderController.BatteryLevel.CRITICALLY_LOW;
			}
			else
				batteryLevel = ReaderController.BatteryLevel.LOW;
		}
		owner.handleBatteryLevel(batteryLevel);
	}

	@Override
	public final void onTextNotice(String text)
	{
		owner.handleTextNotice(text);
	}

	@Override
	public final void onPrinterStatus(PrinterStatus status)
	{
		ReaderController.PrinterStatus printerStatus = null;
		if (status != null)
		{
			// The nested ifs work as a switch on the stored number, with each else binding to the
			// nearest open if. 1 gives SUCCESS, 2 NO_PAPER, 3 WRONG_CMD, 4 OVERHEAT and 5
			// PRINTER_ERROR. Any other number hits the empty else and stays null.
			int i = EnumOrdinalMaps.printerStatusOrdinals[status.ordinal()];
			if (i != 1)
				if (i != 2)
					if (i != 3)
						if (i != 4)
							if (i == 5)
								printerStatus = ReaderController.PrinterStatus.PRINTER_ERROR;
							else;
						else
							printerStatus = ReaderController.PrinterStatus.OVERHEAT;
					else
						printerStatus = ReaderController.PrinterStatus.WRONG_CMD;
				else
					printerStatus = ReaderController.PrinterStatus.NO_PAPER;
			else
				printerStatus = ReaderController.PrinterStatus.SUCCESS;
		}
		owner.handlePrinterStatus(printerStatus);
	}

	@Override
	public final void onKeypadResult(KeypadResult result, String message)
	{
		ReaderController.PinEntryStatus pinEntryStatus = null;
		if (result != null)
		{
			// Same nested form as onPrinterStatus. 1 gives ENTERED, 2 TIMEOUT, 3 CANCEL, 4
			// WRONG_LENGTH and 5 BYPASS, and any other number stays null. The message goes to
			// handleKeypadResult unchanged either way.
			int i = EnumOrdinalMaps.keypadResultOrdinals[result.ordinal()];
			if (i != 1)
				if (i != 2)
					if (i != 3)
						if (i != 4)
							if (i == 5)
								pinEntryStatus = ReaderController.PinEntryStatus.BYPASS;
							else;
						else
							pinEntryStatus = ReaderController.PinEntryStatus.WRONG_LENGTH;
					else
						pinEntryStatus = ReaderController.PinEntryStatus.CANCEL;
				else
					pinEntryStatus = ReaderController.PinEntryStatus.TIMEOUT;
			else
				pinEntryStatus = ReaderController.PinEntryStatus.ENTERED;
		}
		owner.handleKeypadResult(pinEntryStatus, message);
	}

	@Override
	public final void onLogLine(String line)
	{
		owner.handleLogLine(line);
	}

	@Override
	public final void onTextPrompt(String text)
	{
	}

	@Override
	public final void onReconnect()
	{
		owner.handleReconnect();
	}

	@Override
	public final void onStringArrayOut(String[] values)
	{
	}

	@Override
	public final void onCommandName(String name)
	{
		owner.handleCommandName(name);
	}

	@Override
	public final void onDisplayPrompt(DisplayPrompt displayPrompt)
	{
		ReaderController.DisplayMessage displayMessage = null;
		// Stored numbers 1 to 35 each select a distinct DisplayMessage. For example, 7 gives
		// ENTER_PIN and 23 gives WELCOME. A null prompt or any number outside that range forwards
		// null.
		if (displayPrompt != null)
			switch (EnumOrdinalMaps.displayPromptOrdinals[displayPrompt.ordinal()])
			{
			default:
				break;
			case 1:
				displayMessage = ReaderController.DisplayMessage.AMOUNT_OK_OR_NOT;
				break;
			case 2:
				displayMessage = ReaderController.DisplayMessage.APPROVED;
				break;
			case 3:
				displayMessage = ReaderController.DisplayMessage.CALL_YOUR_BANK;
				break;
			case 4:
				displayMessage = ReaderController.DisplayMessage.CANCEL_OR_ENTER;
				break;
			case 5:
				displayMessage = ReaderController.DisplayMessage.CARD_ERROR;
				break;
			case 6:
				displayMessage = ReaderController.DisplayMessage.DECLINED;
				break;
			case 7:
				displayMessage = ReaderController.DisplayMessage.ENTER_PIN;
				break;
			case 8:
				displayMessage = ReaderController.DisplayMessage.INCORRECT_PIN;
				break;
			case 9:
				displayMessage = ReaderController.DisplayMessage.INSERT_CARD;
				break;
			case 10:
				displayMessage = ReaderController.DisplayMessage.NOT_ACCEPTED;
				break;
			case 11:
				displayMessage = ReaderController.DisplayMessage.PIN_OK;
				break;
			case 12:
				displayMessage = ReaderController.DisplayMessage.PLEASE_WAIT;
				break;
			case 13:
				displayMessage = ReaderController.DisplayMessage.PROCESSING_ERROR;
				break;
			case 14:
				displayMessage = ReaderController.DisplayMessage.REMOVE_CARD;
				break;
			case 15:
				displayMessage = ReaderController.DisplayMessage.USE_CHIP_READER;
				break;
			case 16:
				displayMessage = ReaderController.DisplayMessage.USE_MAG_STRIPE;
				break;
			case 17:
				displayMessage = ReaderController.DisplayMessage.TRY_AGAIN;
				break;
			case 18:
				displayMessage = ReaderController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
				break;
			case 19:
				displayMessage = ReaderController.DisplayMessage.TRANSACTION_TERMINATED;
				break;
			case 20:
				displayMessage = ReaderController.DisplayMessage.TRY_ANOTHER_INTERFACE;
				break;
			case 21:
				displayMessage = ReaderController.DisplayMessage.ONLINE_REQUIRED;
				break;
			case 22:
				displayMessage = ReaderController.DisplayMessage.PROCESSING;
				break;
			case 23:
				displayMessage = ReaderController.DisplayMessage.WELCOME;
				break;
			case 24:
				displayMessage = ReaderController.DisplayMessage.PRESENT_ONLY_ONE_CARD;
				break;
			case 25:
				displayMessage = ReaderController.DisplayMessage.CAPK_LOADING_FAILED;
				break;
			case 26:
				displayMessage = ReaderController.DisplayMessage.LAST_PIN_TRY;
				break;
			case 27:
				displayMessage = ReaderController.DisplayMessage.SELECT_ACCOUNT;
				break;
			case 28:
				displayMessage = ReaderController.DisplayMessage.ENTER_AMOUNT;
				break;
			case 29:
				displayMessage = ReaderController.DisplayMessage.INSERT_OR_TAP_CARD;
				break;
			case 30:
				displayMessage = ReaderController.DisplayMessage.APPROVED_PLEASE_SIGN;
				break;
			case 31:
				displayMessage = ReaderController.DisplayMessage.TAP_CARD_AGAIN;
				break;
			case 32:
				displayMessage = ReaderController.DisplayMessage.AUTHORISING;
				break;
			case 33:
				displayMessage = ReaderController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
				break;
			case 34:
				displayMessage = ReaderController.DisplayMessage.INSERT_OR_SWIPE_CARD;
				break;
			case 35:
				displayMessage = ReaderController.DisplayMessage.MULTIPLE_CARDS_DETECTED;
			}
		owner.handleDisplayPrompt(displayMessage);
	}

	@Override
	public final void onBoolEvent(boolean value)
	{
	}

	@Override
	public final void onBluetoothDeviceFound(BluetoothDevice device)
	{
		// BLE-only devices go through the GATT path, everything else through the classic one
		if ((Build.VERSION.SDK_INT >= 18) && 
			(owner.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))) {
			// These type checks run only when the API level is at least 18 and the package manager
			// reports the bluetooth_le feature; otherwise every device takes connectDevice. Only
			// DEVICE_TYPE_LE reaches connectBleDevice, while classic, dual and unknown types use
			// connectDevice. Each type constant is distinct, so a device matches at most one of
			// these ifs. A type outside the four connects nothing.
			if(device.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC){
				owner.connectDevice(device);
			}
			if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE){
				owner.connectBleDevice(device);
			}
			if(device.getType() == BluetoothDevice.DEVICE_TYPE_DUAL){
				owner.connectDevice(device);
			}
			if(device.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN){
				owner.connectDevice(device);
			}
		} else {
			owner.connectDevice(device);
		}
	}

	@Override
	public final void onExtendedInfo(boolean success, String first, String second, int value)
	{
	}

	@Override
	public final void onFlagChanged(boolean flag)
	{
	}

	@Override
	public final void onSomeDone()
	{
		// Completion and the matching stop in onStopped are forwarded without arguments, so the
		// controller decides which operation they refer to.
		owner.completeOperation();
	}

	@Override
	public final void onStringUpdate(String text)
	{
		owner.handleStringUpdate(text);
	}

	@Override
	public final void onStopped()
	{
		owner.stopOperation();
	}

	@Override
	public final void onPhoneKeypad(KeypadDevice keypadDevice)
	{
		ReaderController.KeypadType keypadType = null;
		if (keypadDevice != null)
		{
			int i = EnumOrdinalMaps.keypadDeviceOrdinals[keypadDevice.ordinal()];
			// Stored 1 gives PHONE and stored 2 gives KEYPAD. Any other number, or a null device,
			// sends null to setKeypadType.
			if (i != 1)
			{
				if (i == 2)
					keypadType = ReaderController.KeypadType.KEYPAD;
			}
			else
				keypadType = ReaderController.KeypadType.PHONE;
		}
		owner.setKeypadType(keypadType);
	}

	@Override
	public final void onNumericEvent(int value, boolean flag)
	{
		owner.setNumeric(value, flag);
	}

	@Override
	public final void onBooleanTextEvent(boolean success, String text)
	{
		owner.handleBooleanText(success, text);
	}

	@Override
	public final void onWakeup()
	{
		owner.wakeUp();
	}

	@Override
	public final void onEntryEvent(TransactionStep step, String message)
	{
		// The step is mapped exactly as in onTransactionStep, and the message passes through
		// unchanged.
		owner.handleEntry(EnumOrdinalMaps.mapTlvStatus(step), message);
	}

	@Override
	public final void onPowerChanged(boolean powered)
	{
		owner.setPowerChanged(powered);
	}

	@Override
	public final void onHashtableOnly(Hashtable data)
	{
	}

	@Override
	public final void onFlagUpdate(boolean flag)
	{
		owner.setFlag(flag);
	}

	@Override
	public final void onInitialized()
	{
		// Unlike every other callback, this goes through the static ReaderController.instance
		// instead of owner. It therefore reaches whichever controller that field holds when the
		// callback fires.
		ReaderController.instance.setReady(true);
	}

	@Override
	public final void onTableFlag(boolean flag, Hashtable data)
	{
	}

	@Override
	public final void onTableUpdate(Hashtable data)
	{
	}

	@Override
	public final void onSuspend()
	{
		owner.suspendOperation();
	}

	@Override
	public final void onPinResult(PinResult result, Hashtable data)
	{
		// The case labels are out of order, but each number maps once. 1 gives ENTERED, 2 and 6
		// both give BYPASS, 3 CANCEL, 4 TIMEOUT, 5 KEY_ERROR, 7 WRONG_PIN_LENGTH and 8
		// INCORRECT_PIN. With no default, any other number leaves null, and the data Hashtable is
		// forwarded beside it.
		ReaderController.PinEntryResult pinEntryResult = null;
		if (result != null)
			switch (EnumOrdinalMaps.pinResultOrdinals[result.ordinal()])
			{
			case 5:
				pinEntryResult = ReaderController.PinEntryResult.KEY_ERROR;
				break;
			case 1:
				pinEntryResult = ReaderController.PinEntryResult.ENTERED;
				break;
			case 2:
			case 6:
				pinEntryResult = ReaderController.PinEntryResult.BYPASS;
				break;
			case 3:
				pinEntryResult = ReaderController.PinEntryResult.CANCEL;
				break;
			case 4:
				pinEntryResult = ReaderController.PinEntryResult.TIMEOUT;
				break;
			case 7:
				pinEntryResult = ReaderController.PinEntryResult.WRONG_PIN_LENGTH;
				break;
			case 8:
				pinEntryResult = ReaderController.PinEntryResult.INCORRECT_PIN;
			}
		owner.handlePinResult(pinEntryResult, data);
	}

	@Override
	public final void onEmpty()
	{
	}

	@Override
	public final void onTableDelivered(Hashtable data)
	{
		owner.handleTableUpdate(data);
	}

	@Override
	public final void onFlagReport(boolean flag)
	{
	}

	@Override
	public final void onModeChanged(boolean mode)
	{
		owner.setMode(mode);
	}

	@Override
	public final void onCodeReport(boolean success, String message, int code)
	{
	}

	@Override
	public final void onTableNotice(Hashtable data)
	{
		owner.handleTable(data);
	}

	@Override
	public final void onFlagTable(boolean flag, Hashtable data)
	{
	}

	@Override
	public final void onInfoText(String text)
	{
	}

	@Override
	public final void onListDelivered(ArrayList list)
	{
		// The list always goes to handleList with false as the second argument.
		owner.handleList(list, false);
	}

	@Override
	public final void onTableEvent(Hashtable data)
	{
	}

	@Override
	public final void onTimeout()
	{
		owner.handleTimeout();
	}

	@Override
	public final void onStatusTable(boolean success, Hashtable data)
	{
	}

	@Override
	public final void onStateTable(boolean success, Hashtable data)
	{
	}

	/**
	 * Binds the bridge to a single controller. The bridge keeps no other state, so repeated
	 * callbacks all act on this owner.
	 */
	protected ListenerBridge(ReaderController owner)
	{
		this.owner = owner;
	}
}
