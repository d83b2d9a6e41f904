/*
 * Public singleton facade. getInstance creates one wrapper around an EmvSwipeController, and each
 * public method writes a Trace line and then forwards to one EmvSwipeController method. Beyond the
 * instance and that device, the wrapper keeps no state. The nested enums and the EmvSwipeListener
 * interface define the values and callbacks of the public API. deleteController disposes the
 * device and clears the singleton, so the next getInstance builds a new controller.
 */
package app.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController2 {
	/**
	 * Shared by every getInstance call until deleteController sets it back to null.
	 */
	private static EmvSwipeController2 instance;
	private EmvSwipeController device;

	private EmvSwipeController2(Context context, EmvSwipeListener listener) {
		device = new EmvSwipeController(context, listener);
	}

	/**
	 * The listener is checked on every call, but the context only when a new instance must be
	 * built, so a later call with a null context still succeeds.
	 */
	public static EmvSwipeController2 getInstance(Context context, EmvSwipeListener listener) {
		Trace.log("[EmvSwipeController] [getInstance]");

		// Because this check comes first, the static listener is never replaced with null through
		// this method.
		if (listener == null)
			throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
		if (instance == null) {
			if (context == null) {
				throw new IllegalArgumentException("Context cannot be null");
			}
			instance = new EmvSwipeController2(context, listener);
		} else { EmvSwipeController.listener = listener; }
		return instance;
	}

	public final void getDeviceInfo() {
		Trace.log("[EmvSwipeController] [getDeviceInfo]");
		device.requestDeviceStatus();
	}

	public final void sendReferralResult(EmvSwipeController2.ReferralResult referralResult) {
		Trace.log("[EmvSwipeController] [sendReferProcessResult] referralResult : " + referralResult);
		device.sendApprovalResult(referralResult);
	}

	public final void sendRawData(byte[] data) {
		// Unlike encryptData, this writes the argument to the trace log, after conversion by
		// HexUtil.toHex.
		Trace.log("[EmvSwipeController] [internalFunction1] arg0 : " + HexUtil.toHex(data));
		device.startSessionWithKey(data);
	}

	public final void checkCard(Hashtable data) {
		// String concatenation uses the Hashtable's toString, so every key and value passed in
		// appears in the trace line.
		Trace.log("[EmvSwipeController] [checkCard] data : " + data);
		device.startCheckCard(data);
	}

	public final void sendServerConnectivity(boolean isConnected) {
		Trace.log("[EmvSwipeController] [sendServerConnectivity] isConnected : " + isConnected);
		device.sendOnlineConfirm(isConnected);
	}

	public final void encryptData(String data) {
		// The data string is forwarded without being written to the trace log.
		Trace.log("[EmvSwipeController] [encryptData]");
		device.sendHexData(data);
	}

	public final void sendFinalConfirmResult(boolean isConfirmed) {
		Trace.log("[EmvSwipeController] [sendFinalConfirmResult] isConfirmed : " + isConfirmed);
		device.sendCardBalanceRequest(isConfirmed);
	}

	/**
	 * As in checkCard, the full Hashtable contents are written to the log before forwarding.
	 */
	public final void startEmv(Hashtable data) {
		Trace.log("[EmvSwipeController] [startEmv] data : " + data);
		device.startTransaction(data);
	}

	public final void setDetectDeviceChange(boolean enabled) {
		Trace.log("[EmvSwipeController] [setDetectDeviceChange]");
		device.setHeadsetConnected(enabled);
	}

	/**
	 * The TLV string is logged in full.
	 */
	public final void sendOnlineProcessResult(String tlv) {
		Trace.log("[EmvSwipeController] [sendOnlineProcessResult] tlv : " + tlv);
		device.sendNfcData(tlv);
	}

	public final void batchExchangeApdu(Hashtable apduCommands) {
		Trace.log("[EmvSwipeController] [viposBatchExchangeApdu] apduCommands : " + apduCommands);
		device.loadCommandTable(apduCommands);
	}

	public final void sendTerminalTime(String terminalTime) {
		Trace.log("[EmvSwipeController] [sendTerminalTime] terminalTime : " + terminalTime);
		device.sendIdCommand(terminalTime);
	}

	public final void setAutoConfig(String settings) {
		Trace.log("[EmvSwipeController] [setAutoConfig] settings : " + settings);
		device.sendKeyUpdate(settings);
	}

	public final void resetConfig() {
		Trace.log("[EmvSwipeController] [resetConfig]");
		device.endSession();
	}

	public final void stopAudio() {
		Trace.log("[EmvSwipeController] [stopAudio]");
		device.stopAudioMode();
	}

	/**
	 * Disposes the device before clearing the singleton; any EmvSwipeController2 reference a
	 * caller still holds keeps pointing at the disposed device.
	 */
	public final void deleteController() {
		Trace.log("[EmvSwipeController] [deleteEmvSwipeController]");
		device.disposeController();
		instance = null;
	}

	/**
	 * The enums below are plain constant sets with no fields or methods, so their declaration
	 * order fixes each ordinal value.
	 */
	public enum BatteryLevel {LOW, CRITICALLY_LOW}

	public enum CardEntryMode {SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP,
		SWIPE_OR_INSERT_OR_TAP}

	public enum CardReadResult {
		NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, NO_RESPONSE, TRACK2_ONLY, NFC_TRACK2,
		USE_ICC_CARD, TAP_CARD_DETECTED
    }

	public enum ConnectionType {NONE, AUDIO, USB}

	public enum DisplayMessage {
		AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED,
		ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT,
		PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN,
		REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE,
		ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED,
		LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN,
		AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED
    }

	public enum StartMode {START, START_WITH_FORCE_ONLINE}

	/**
	 * Passed to the wrapped controller when the instance is built and later replaced through
	 * getInstance; it has no default methods, so an implementation must define every callback.
	 */
	public interface EmvSwipeListener {
		void onAudioStart();

		void onAudioStop();

		void onBatteryLevel(BatteryLevel batteryLevel);

		void onCancel();

		void onCardEntryMode(CardEntryMode cardMode);

		void onCardInserted();

		void onCardNumber(String cardNumber);

		void onCardRead(CardReadResult cardReadResult, Hashtable data);

		void onCardStatus(CardType cardType);

		void onCheckCardResult(Hashtable data);

		void onConnected();

		void onDeviceCheck(boolean check, Hashtable data);

		void onDeviceInfo(String deviceInfo);

		void onDisplayMessage(DisplayMessage displayMessage);

		void onEmvData(Hashtable data);

		void onError(ErrorCode errorCode, String errorMessage);

		void onFinished();

		void onPinBlock(String pinBlock);

		void onReferralRequest(boolean refer, String data, int amount);

		void onTagResult(TagStatus tagStatus, String tag);

		void onTerminalTime(String terminalTime);

		void onTransactionResult(TransactionResult transactionResult);

		void onTransactionData(Hashtable data);

		void onWaitForCard();

		void onEncryptedData(String data);

		void onOnlineStatus(boolean isOnline);

		void onApduResponses(List apduResponses);

		void onApduInfo(String info);

		void onCardEntryTimeout();

		void onCardReadStart();

		void onTagStatus(TagStatus tagStatus);

		void onCardDataList(ArrayList cardDataList);

		void onSettingsResult(String settingsResult);

		void onPinEntry(boolean cloudPin);

		void onOnlineRequest(boolean success, String data, String info, int value);

		void onDetectDeviceChange(boolean changed);

		void onConfirmRequest(boolean confirmed, String message);

		void onSwipeData(Hashtable data);

		void onTrack2Data(String data);

		void onServerConnectivity(boolean isConnected, String message);

		void onCapkData(Hashtable data);
    }

	public enum KeySourceMode {
		BY_DEVICE_16_BYTES_RANDOM_NUMBER, BY_DEVICE_8_BYTES_RANDOM_NUMBER, BOTH,
		BY_SERVER_16_BYTES_WORKING_KEY, BY_SERVER_8_BYTES_WORKING_KEY, STORED_IN_DEVICE_16_BYTES_KEY
    }

	public enum KeyType {TEK, TAK, TPK}

	public enum CryptoMode {
		TDES_ECB, TDES_CBC, AES_ECB, AES_CBC, MAC_ANSI_X9_9, MAC_ANSI_X9_19, MAC_METHOD_1, MAC_METHOD_2
    }

	public enum PaddingMode {ZERO_PADDING, PKCS7}

	/**
	 * CRC_ERROR is reported when a response's trailing checksum byte does not match the checksum
	 * computed over the preceding bytes.
	 */
	public enum ErrorCode {
		UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_RESET, DEVICE_BUSY, INPUT_OUT_OF_RANGE,
		INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, CRC_ERROR,
		COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, COMM_LINK_UNINITIALIZED,
		INVALID_FUNCTION_IN_CURRENT_MODE, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED,
		USB_NOT_SUPPORTED;
    }

	public enum DeviceStatus {SUCCESS, NOT_YET_POWER_ON, NO_RESPONSE}

	public enum ReferralResult {APPROVED, DECLINED}

	public enum ResultCode {SUCCESS, FAIL}

	public enum TagStatus {
		SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT,
		TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY
    }

	public enum TransactionResult {
		APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR,
		CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA,
		CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED
    }

	public enum TransactionType {GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND}
}
