/*
 * Adapts reader callbacks to a ReaderController. Most callbacks forward their arguments unchanged.
 * Enum-valued callbacks are translated case by case into ReaderController's own enums: several
 * source values can collapse into one target, and a null or unmatched value becomes null but is
 * still forwarded. A few callbacks repack their arguments into a Hashtable of strings, or convert
 * values through CodeMappings.copy. onAudioStop only sets the done flag, and onFinished reports
 * through the static ReaderController.receiver rather than the held controller.
 */
package com.bbpos.comm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.audio.CardType;
import app.audio.EmvSwipeController2;

// Forwards listener callbacks to the reader controller, converting enum values.
// Values without a counterpart are passed on as null.
final class DeviceListenerAdapter implements
		EmvSwipeController2.EmvSwipeListener {
	/**
	 * Receives every forwarded callback except onAudioStop and onFinished. It is set once by the
	 * constructor and never null-checked, so a null controller fails on the first such callback.
	 */
	private ReaderController controller;

	/**
	 * Set only by onAudioStop and never cleared here. Being protected, it is readable from other
	 * classes in the package.
	 */
	protected boolean done = false;

	protected DeviceListenerAdapter(ReaderController controller) {
		this.controller = controller;
	}

	@Override
	public final void onWaitForCard() {
		this.controller.waitingForCard();
	}

	@Override
	public final void onReset() {
		// Forwards the reset with no arguments and no local state change.
		this.controller.reset();
	}

	@Override
	public final void onCardDataList(ArrayList cardDataList) {
		// This adapter always passes false as the second argument.
		this.controller.cardDataList(cardDataList, false);
	}

	@Override
	public final void onEmvData(Hashtable hashtable) {
		this.controller.emvData(hashtable);
	}

	@Override
	public final void onTerminalTime(String terminalTime) {
		this.controller.terminalTime(terminalTime);
	}

	@Override
	public final void onPinEntry(boolean isOnline) {
		this.controller.pinEntry(isOnline);
	}

	@Override
	public final void onCancel() {
		this.controller.cancel();
	}

	@Override
	public final void onDebugLog(String s) {
		this.controller.debugLog(s);
	}

	@Override
	public final void onAudioStart() {
		this.controller.audioStart();
	}

	@Override
	public final void onSettingsResult(String data) {
		this.controller.settingsResult(data);
	}

	@Override
	public final void onAudioStop() {
		// Audio stop is recorded in the done flag instead of being forwarded to the controller.
		this.done = true;
	}

	@Override
	public final void onSwipeData(Hashtable hashtable) {
		this.controller.swipeData(hashtable);
	}

	@Override
	public final void onConnected() {
		// A connection always selects the PHONE keypad type. Nothing else about the connection is
		// passed on.
		this.controller.setKeypadType(ReaderController.KeypadType.PHONE);
	}

	@Override
	public final void onEncryptedData(String encryptedData) {
		this.controller.encryptedData(encryptedData);
	}

	@Override
	public final void onCardInserted() {
		this.controller.cardInserted();
	}

	@Override
	public final void onNotification() {
		this.controller.notification();
	}

	@Override
	public final void onError(EmvSwipeController2.ErrorCode errorCode,
			String description) {
		ReaderController.ErrorType error = null;
		// The null guard is needed because switching on a null enum throws NullPointerException.
		// Null and unlisted codes both reach the controller as a null ErrorType, alongside the
		// unchanged description.
		if (errorCode != null) {
			switch (errorCode) {
			case UNKNOWN:
				error = ReaderController.ErrorType.UNKNOWN;
				break;
			case CMD_NOT_AVAILABLE:
				error = ReaderController.ErrorType.CMD_NOT_AVAILABLE;
				break;
			case TIMEOUT:
				error = ReaderController.ErrorType.TIMEOUT;
				break;
			case DEVICE_BUSY:
				error = ReaderController.ErrorType.DEVICE_BUSY;
				break;
			// All five input-validation codes collapse to one INPUT_INVALID type, so the
			// controller cannot tell them apart by type.
			case INPUT_OUT_OF_RANGE:
			case INPUT_INVALID_FORMAT:
			case INPUT_ZERO_VALUES:
			case INPUT_INVALID:
			case INPUT_TOO_LONG:
				error = ReaderController.ErrorType.INPUT_INVALID;
				break;
			case CRC_ERROR:
				error = ReaderController.ErrorType.CRC_ERROR;
				break;
			case COMM_ERROR:
				error = ReaderController.ErrorType.COMM_ERROR;
				break;
			case VOLUME_WARNING_NOT_ACCEPTED:
				error = ReaderController.ErrorType.VOLUME_WARNING_NOT_ACCEPTED;
				break;
			case FAIL_TO_START_AUDIO:
				error = ReaderController.ErrorType.FAIL_TO_START_AUDIO;
				break;
			default:
				break;
			}
		}
		// Called on every path, including when no mapping was found.
		this.controller.error(error, description);
	}

	@Override
	public final void onTransactionResult(
			EmvSwipeController2.TransactionResult result) {
		ReaderController.TransactionResult transactionResult = null;
		if (result != null) {
			switch (result) {
			case APPROVED:
				transactionResult = ReaderController.TransactionResult.APPROVED;
				break;
			case TERMINATED:
				transactionResult = ReaderController.TransactionResult.TERMINATED;
				break;
			// Both decline codes map to DECLINED; for example, a DECLINED_BY_CARD result arrives
			// as plain DECLINED.
			case DECLINED:
			case DECLINED_BY_CARD:
				transactionResult = ReaderController.TransactionResult.DECLINED;
				break;
			case CANCEL:
				transactionResult = ReaderController.TransactionResult.CANCEL;
				break;
			case CAPK_FAIL:
				transactionResult = ReaderController.TransactionResult.CAPK_FAIL;
				break;
			case NOT_ICC:
				transactionResult = ReaderController.TransactionResult.NOT_ICC;
				break;
			case CARD_BLOCKED:
				transactionResult = ReaderController.TransactionResult.CARD_BLOCKED;
				break;
			case CARD_NOT_SUPPORTED:
				transactionResult = ReaderController.TransactionResult.CARD_NOT_SUPPORTED;
				break;
			case MISSING_MANDATORY_DATA:
				transactionResult = ReaderController.TransactionResult.MISSING_MANDATORY_DATA;
				break;
			case NO_EMV_APPS:
				transactionResult = ReaderController.TransactionResult.NO_EMV_APPS;
				break;
			case INVALID_ICC_DATA:
				transactionResult = ReaderController.TransactionResult.INVALID_ICC_DATA;
				break;
			case CONDITION_NOT_SATISFIED:
				transactionResult = ReaderController.TransactionResult.CONDITION_NOT_SATISFIED;
				break;
			case APPLICATION_BLOCKED:
				transactionResult = ReaderController.TransactionResult.APPLICATION_BLOCKED;
				break;
			case ICC_CARD_REMOVED:
				transactionResult = ReaderController.TransactionResult.ICC_CARD_REMOVED;
				break;
			default:
				break;
			}
		}
		// A result not listed above, or a null one, is forwarded as a null TransactionResult.
		this.controller.transactionResult(transactionResult);
	}

	@Override
	public final void onTransactionData(Hashtable hashtable) {
		this.controller.transactionData(hashtable);
	}

	@Override
	public final void onFinished() {
		// Completion is reported as an APPROVED referral result through the static
		// ReaderController.receiver, not through the held controller.
		ReaderController.receiver
				.referralResult(EmvSwipeController2.ReferralResult.APPROVED);
	}

	@Override
	public final void onCheckCardResult(Hashtable cardStatusData) {
		this.controller.checkCardResult(cardStatusData);
	}

	@Override
	public final void onDeviceCheck(boolean isDeviceToStartCheckCard,
			Hashtable deviceCheckData) {
		this.controller.deviceCheck(isDeviceToStartCheckCard, deviceCheckData);
	}

	@Override
	public final void onDeviceInfo(String data) {
		this.controller.deviceInfo(data);
	}

	@Override
	public final void onOnlineStatus(boolean isOnline) {
		this.controller.onlineStatus(isOnline);
	}

	@Override
	public final void onCardStatus(CardType cardType) {
		// The card type is converted by CodeMappings.copy before it reaches the controller.
		this.controller.setCardType(CodeMappings.copy(cardType));
	}

	@Override
	public final void onCardRead(EmvSwipeController2.CardReadResult result,
			Hashtable msg) {
		ReaderController.CheckCardResult cardResult = null;
		if (result != null) {
			switch (result) {
			case NO_CARD:
				cardResult = ReaderController.CheckCardResult.NO_CARD;
				break;
			case ICC:
				cardResult = ReaderController.CheckCardResult.ICC;
				break;
			case NOT_ICC:
				cardResult = ReaderController.CheckCardResult.NOT_ICC;
				break;
			case BAD_SWIPE:
				cardResult = ReaderController.CheckCardResult.BAD_SWIPE;
				break;
			// MCR and MSR readings are both reported as MCR.
			case MCR:
			case MSR:
				cardResult = ReaderController.CheckCardResult.MCR;
				break;
			case MAG_HEAD_FAIL:
				cardResult = ReaderController.CheckCardResult.MAG_HEAD_FAIL;
				break;
			case USE_ICC_CARD:
				cardResult = ReaderController.CheckCardResult.USE_ICC_CARD;
				break;
			case TAP_CARD_DETECTED:
				cardResult = ReaderController.CheckCardResult.TAP_CARD_DETECTED;
				break;
			default:
				break;
			}
		}
		// The message table passes through unchanged, together with the mapped result or null.
		this.controller.cardRead(cardResult, msg);
	}

	@Override
	public final void onCardEntryMode(EmvSwipeController2.CardEntryMode mode) {
		ReaderController.CheckCardMode cardMode = null;
		if (mode != null) {
			// Each of the seven entry modes maps to the CheckCardMode of the same name. A null or
			// unlisted mode becomes null.
			switch (mode) {
			case SWIPE:
				cardMode = ReaderController.CheckCardMode.SWIPE;
				break;
			case INSERT:
				cardMode = ReaderController.CheckCardMode.INSERT;
				break;
			case TAP:
				cardMode = ReaderController.CheckCardMode.TAP;
				break;
			case SWIPE_OR_INSERT:
				cardMode = ReaderController.CheckCardMode.SWIPE_OR_INSERT;
				break;
			case SWIPE_OR_TAP:
				cardMode = ReaderController.CheckCardMode.SWIPE_OR_TAP;
				break;
			case INSERT_OR_TAP:
				cardMode = ReaderController.CheckCardMode.INSERT_OR_TAP;
				break;
			case SWIPE_OR_INSERT_OR_TAP:
				cardMode = ReaderController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP;
				break;
			default:
				break;
			}
		}
		this.controller.setCardInputMode(cardMode);
	}

	@Override
	public final void onDisplayMessage(
			EmvSwipeController2.DisplayMessage message) {
		ReaderController.DisplayText text = null;
		if (message != null) {
			// Every listed message maps to the DisplayText constant of the same name. An unlisted
			// message yields null, which is still forwarded.
			switch (message) {
			case AMOUNT:
				text = ReaderController.DisplayText.AMOUNT;
				break;
			case AMOUNT_OK_OR_NOT:
				text = ReaderController.DisplayText.AMOUNT_OK_OR_NOT;
				break;
			case APPROVED:
				text = ReaderController.DisplayText.APPROVED;
				break;
			case CALL_YOUR_BANK:
				text = ReaderController.DisplayText.CALL_YOUR_BANK;
				break;
			case CANCEL_OR_ENTER:
				text = ReaderController.DisplayText.CANCEL_OR_ENTER;
				break;
			case CARD_ERROR:
				text = ReaderController.DisplayText.CARD_ERROR;
				break;
			case DECLINED:
				text = ReaderController.DisplayText.DECLINED;
				break;
			case ENTER_AMOUNT:
				text = ReaderController.DisplayText.ENTER_AMOUNT;
				break;
			case ENTER_PIN:
				text = ReaderController.DisplayText.ENTER_PIN;
				break;
			case INCORRECT_PIN:
				text = ReaderController.DisplayText.INCORRECT_PIN;
				break;
			case INSERT_CARD:
				text = ReaderController.DisplayText.INSERT_CARD;
				break;
			case NOT_ACCEPTED:
				text = ReaderController.DisplayText.NOT_ACCEPTED;
				break;
			case PIN_OK:
				text = ReaderController.DisplayText.PIN_OK;
				break;
			case PLEASE_WAIT:
				text = ReaderController.DisplayText.PLEASE_WAIT;
				break;
			case PROCESSING_ERROR:
				text = ReaderController.DisplayText.PROCESSING_ERROR;
				break;
			case REMOVE_CARD:
				text = ReaderController.DisplayText.REMOVE_CARD;
				break;
			case USE_CHIP_READER:
				text = ReaderController.DisplayText.USE_CHIP_READER;
				break;
			case USE_MAG_STRIPE:
				text = ReaderController.DisplayText.USE_MAG_STRIPE;
				break;
			case TRY_AGAIN:
				text = ReaderController.DisplayText.TRY_AGAIN;
				break;
			case REFER_TO_YOUR_PAYMENT_DEVICE:
				text = ReaderController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
				break;
			case TRANSACTION_TERMINATED:
				text = ReaderController.DisplayText.TRANSACTION_TERMINATED;
				break;
			case TRY_ANOTHER_INTERFACE:
				text = ReaderController.DisplayText.TRY_ANOTHER_INTERFACE;
				break;
			case ONLINE_REQUIRED:
				text = ReaderController.DisplayText.ONLINE_REQUIRED;
				break;
			case PROCESSING:
				text = ReaderController.DisplayText.PROCESSING;
				break;
			case WELCOME:
				text = ReaderController.DisplayText.WELCOME;
				break;
			case PRESENT_ONLY_ONE_CARD:
				text = ReaderController.DisplayText.PRESENT_ONLY_ONE_CARD;
				break;
			case CAPK_LOADING_FAILED:
				text = ReaderController.DisplayText.CAPK_LOADING_FAILED;
				break;
			case LAST_PIN_TRY:
				text = ReaderController.DisplayText.LAST_PIN_TRY;
				break;
			case INSERT_OR_TAP_CARD:
				text = ReaderController.DisplayText.INSERT_OR_TAP_CARD;
				break;
			case SELECT_ACCOUNT:
				text = ReaderController.DisplayText.SELECT_ACCOUNT;
				break;
			case APPROVED_PLEASE_SIGN:
				text = ReaderController.DisplayText.APPROVED_PLEASE_SIGN;
				break;
			case TAP_CARD_AGAIN:
				text = ReaderController.DisplayText.TAP_CARD_AGAIN;
				break;
			case AUTHORISING:
				text = ReaderController.DisplayText.AUTHORISING;
				break;
			case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
				text = ReaderController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
				break;
			case INSERT_OR_SWIPE_CARD:
				text = ReaderController.DisplayText.INSERT_OR_SWIPE_CARD;
				break;
			case MULTIPLE_CARDS_DETECTED:
				text = ReaderController.DisplayText.MULTIPLE_CARDS_DETECTED;
				break;
			default:
				break;
			}
		}
		this.controller.displayMessage(text);
	}

	@Override
	public final void onPinBlock(String pinBlock) {
		this.controller.pinBlock(pinBlock);
	}

	@Override
	public final void onCardNumber(String cardNumber) {
		this.controller.cardNumber(cardNumber);
	}

	@Override
	public final void onTagResult(EmvSwipeController2.TagStatus result,
			String tagData) {

		// The tag status is translated through CodeMappings.copy, and the tag data string passes
		// through unchanged.
		this.controller.tagResult(CodeMappings.copy(result), tagData);
	}

	@Override
	public final void onTrack2Data(String rawTrack2Data) {
		this.controller.track2Data(rawTrack2Data);
	}

	@Override
	public final void onServerConnectivity(boolean isConnected,
			String statusMessage) {
		this.controller.serverConnectivity(isConnected, statusMessage);
	}

	@Override
	public final void onConfirmRequest(boolean fromDevice, String amount) {
		this.controller.confirmRequest(fromDevice, amount);
	}

	@Override
	public final void onOnlineRequest(boolean fromDevice, String amount,
			String nibssData, int nibssDataLength) {
		// Repacks the arguments into a Hashtable: amount under ksn, nibssData under atr, and the
		// length as decimal text under atrLength (16 becomes "16"). Hashtable rejects null values,
		// so a null amount or nibssData throws NullPointerException before the controller is
		// called.
		Hashtable map = new Hashtable<String, String>();
		map.put("ksn", amount);
		map.put("atr", nibssData);
		map.put("atrLength", String.valueOf(nibssDataLength));
		this.controller.onlineRequest(fromDevice, map);
	}

	@Override
	public final void onReferralRequest(boolean fromDevice, String atr, int atrLen) {
		// Same repacking for referrals: atr goes under apdu and its length, as text, under
		// apduLength. A null atr makes put throw.
		Hashtable map = new Hashtable<String, String>();
		map.put("apdu", atr);
		map.put("apduLength", String.valueOf(atrLen));
		this.controller.referralRequest(fromDevice, map);
	}

	@Override
	public final void onApduResponses(List apduResponses) {
		// Each element is cast to CardType and converted by CodeMappings.copy, keeping the order.
		// A non-CardType element throws ClassCastException, and a null list throws
		// NullPointerException, before the controller is called.
		List cardTypeList = new ArrayList();
		for (int i = 0; i < apduResponses.size(); i++)
			cardTypeList.add(CodeMappings.copy((CardType) apduResponses.get(i)));
		this.controller.apduResponses(cardTypeList);
	}

	@Override
	public final void onBatteryLevel(EmvSwipeController2.BatteryLevel level) {
		ReaderController.BatteryStatus status = null;
		if (level != null) {
			// Only LOW and CRITICALLY_LOW are mapped. Any other level, or null, reaches the
			// controller as a null BatteryStatus.
			switch (level) {
			case LOW:
				status = ReaderController.BatteryStatus.LOW;
				break;
			case CRITICALLY_LOW:
				status = ReaderController.BatteryStatus.CRITICALLY_LOW;
				break;
			default:
				break;
			}
		}
		this.controller.batteryLevel(status);

	}

	@Override
	public final void onDetectDeviceChange(boolean state) {
		this.controller.detectDeviceChange(state);
	}

	@Override
	public final void onTagStatus(EmvSwipeController2.TagStatus result) {
		// Converted through CodeMappings.copy like onTagResult, but without tag data.
		this.controller.tagStatus(CodeMappings.copy(result));
	}

	@Override
	public final void onCapkData(Hashtable capkData) {
		this.controller.capkData(capkData);
	}

}
