/*
 * Receives device callbacks through the v3_2 interface and relays each one to the ReaderEvents
 * handler passed at construction, or to static members of ReaderEvents. Most callbacks forward
 * their arguments unchanged or after conversion through EntryMapper. Callbacks that carry status
 * constants translate them in two steps: first from the constant's ordinal to a small case number,
 * using a lazily built static int table, then from that number to a ReaderEvents enum in a switch.
 * Constants with no case are dropped without any call. A few error and disconnect callbacks also
 * clear the shared static connection fields of ReaderEvents before notifying anyone.
 */
package app.payment4;

import app.data.Entry;
import app.payment4.TransactionData2;
import com.bbpos.bbdevice001.t_2.a4_2;
import com.bbpos.bbdevice001.t_2.b4_2;
import com.bbpos.bbdevice001.t_2.d4_2;
import com.bbpos.bbdevice001.t_2.j3_2;
import com.bbpos.bbdevice001.t_2.j4_2;
import com.bbpos.bbdevice001.t_2.n3_2;
import com.bbpos.bbdevice001.t_2.n4_2;
import com.bbpos.bbdevice001.t_2.o3_2;
import com.bbpos.bbdevice001.t_2.o4_2;
import com.bbpos.bbdevice001.t_2.p3_2;
import com.bbpos.bbdevice001.t_2.p4_2;
import com.bbpos.bbdevice001.t_2.q4_2;
import com.bbpos.bbdevice001.t_2.r3_2;
import com.bbpos.bbdevice001.t_2.r4_2;
import com.bbpos.bbdevice001.t_2.v3_2;
import com.bbpos.bbdevice001.t_2.w3_2;
import com.bbpos.bbdevice001.t_2.x3_2;
import com.bbpos.bbdevice001.t_2.y3_2;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Apart from the handler, instances hold no state; the translation tables are static, so once one
 * is built it is reused by every instance of the class.
 */
final class DeviceEventAdapter implements v3_2 {
	/**
	 * Each int[] table here is indexed by a constant's ordinal() and holds a case number starting
	 * at 1. Slots keep Java's default 0 when a constant has no assignment, and 0 matches no case
	 * in any switch that reads them, so such constants reach default or fall out of the switch.
	 */
	private static int[] displayMessageMap;
	private static int[] errorCodeMap;
	/**
	 * Receives nearly every forwarded event. It is set only in the constructor and is not
	 * null-checked, so a null handler makes the first instance-forwarded callback throw
	 * NullPointerException.
	 */
	private ReaderEvents handler;
	private static int[] cardEntryModeMap;
	private static int[] transactionResultMap;
	private static int[] keyInputTypeMap;
	private static int[] cardStatusMap;
	private static int[] batteryLevelMap;
	private static int[] pinResultMap;
	private static int[] entryResultMap;
	private static int[] printerStatusMap;

	/**
	 * The class is final, so protected here gives the same reach as package access.
	 */
	protected DeviceEventAdapter(ReaderEvents handler) {
		this.handler = handler;
	}

	/**
	 * Builds on first use, then returns, the table read by B0. Each assignment sits in its own
	 * try, so if a listed constant is absent from the x3_2 loaded at run time, the
	 * NoSuchFieldError hits only that line; its slot stays 0 and the other slots still fill.
	 * Example: TAP at ordinal k sets map[k] = 3, which B0 turns into EntryMode.TAP.
	 */
	static private int[] cardEntryModeOrdinals() {
		if (cardEntryModeMap != null)
			return cardEntryModeMap;
		// Sizing from values().length gives every run-time ordinal a slot, including constants not
		// listed below, so indexing in the switches cannot go out of bounds.
		int[] map = new int[x3_2.values().length];
		try { map[x3_2.INSERT.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[x3_2.INSERT_OR_TAP.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { map[x3_2.MANUAL_PAN_ENTRY.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { map[x3_2.SWIPE.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[x3_2.SWIPE_OR_INSERT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { map[x3_2.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { map[x3_2.SWIPE_OR_TAP.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[x3_2.TAP.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		// The field is assigned only after all slots are filled, so later calls return the
		// finished table without rebuilding it.
		cardEntryModeMap = map;
		return cardEntryModeMap;
	}

	/**
	 * Table read by Y0. Numbers 1 to 44 are assigned here, but several, such as AMOUNT (1),
	 * ENTER_AMOUNT (8) and WELCOME (20), have no case in Y0 and so never reach the handler.
	 */
	static private int[] displayMessageOrdinals() {
		if (displayMessageMap != null)
			return displayMessageMap;
		int[] map = new int[d4_2.values().length];
		try { map[d4_2.AMOUNT.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[d4_2.AMOUNT_OK_OR_NOT.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[d4_2.APPLICATION_EXPIRED.ordinal()] = 38; } catch (NoSuchFieldError e) { }
		try { map[d4_2.APPROVED.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { map[d4_2.APPROVED_PLEASE_SIGN.ordinal()] = 25; } catch (NoSuchFieldError e) { }
		try { map[d4_2.AUTHORISING.ordinal()] = 26; } catch (NoSuchFieldError e) { }
		try { map[d4_2.CALL_YOUR_BANK.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { map[d4_2.CANCEL_OR_ENTER.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[d4_2.CAPK_LOADING_FAILED.ordinal()] = 35; } catch (NoSuchFieldError e) { }
		try { map[d4_2.CARD_ERROR.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { map[d4_2.CARD_INSERTED.ordinal()] = 43; } catch (NoSuchFieldError e) { }
		try { map[d4_2.CARD_REMOVED.ordinal()] = 44; } catch (NoSuchFieldError e) { }
		try { map[d4_2.DECLINED.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { map[d4_2.ENTER_AMOUNT.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { map[d4_2.ENTER_PIN.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { map[d4_2.FINAL_CONFIRM.ordinal()] = 39; } catch (NoSuchFieldError e) { }
		try { map[d4_2.INCORRECT_PIN.ordinal()] = 10; } catch (NoSuchFieldError e) { }
		try { map[d4_2.INSERT_CARD.ordinal()] = 11; } catch (NoSuchFieldError e) { }
		try { map[d4_2.INSERT_OR_SWIPE_CARD.ordinal()] = 23; } catch (NoSuchFieldError e) { }
		try { map[d4_2.INSERT_OR_TAP_CARD.ordinal()] = 21; } catch (NoSuchFieldError e) { }
		try { map[d4_2.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal()] = 27; } catch (NoSuchFieldError e) { }
		try { map[d4_2.LAST_PIN_TRY.ordinal()] = 30; } catch (NoSuchFieldError e) { }
		try { map[d4_2.MULTIPLE_CARDS_DETECTED.ordinal()] = 36; } catch (NoSuchFieldError e) { }
		try { map[d4_2.NOT_ACCEPTED.ordinal()] = 12; } catch (NoSuchFieldError e) { }
		try { map[d4_2.NOT_ICC_CARD.ordinal()] = 42; } catch (NoSuchFieldError e) { }
		try { map[d4_2.ONLINE_REQUIRED.ordinal()] = 34; } catch (NoSuchFieldError e) { }
		try { map[d4_2.PIN_OK.ordinal()] = 13; } catch (NoSuchFieldError e) { }
		try { map[d4_2.PIN_TRY_LIMIT_EXCEEDED.ordinal()] = 41; } catch (NoSuchFieldError e) { }
		try { map[d4_2.PLEASE_WAIT.ordinal()] = 14; } catch (NoSuchFieldError e) { }
		try { map[d4_2.PRESENT_ONLY_ONE_CARD.ordinal()] = 24; } catch (NoSuchFieldError e) { }
		try { map[d4_2.PROCESSING.ordinal()] = 22; } catch (NoSuchFieldError e) { }
		try { map[d4_2.PROCESSING_ERROR.ordinal()] = 15; } catch (NoSuchFieldError e) { }
		try { map[d4_2.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 28; } catch (NoSuchFieldError e) { }
		try { map[d4_2.REMOVE_CARD.ordinal()] = 16; } catch (NoSuchFieldError e) { }
		try { map[d4_2.SELECT_ACCOUNT.ordinal()] = 32; } catch (NoSuchFieldError e) { }
		try { map[d4_2.SHOW_THANK_YOU.ordinal()] = 40; } catch (NoSuchFieldError e) { }
		try { map[d4_2.TAP_CARD_AGAIN.ordinal()] = 29; } catch (NoSuchFieldError e) { }
		try { map[d4_2.TIMEOUT.ordinal()] = 37; } catch (NoSuchFieldError e) { }
		try { map[d4_2.TRANSACTION_TERMINATED.ordinal()] = 31; } catch (NoSuchFieldError e) { }
		try { map[d4_2.TRY_AGAIN.ordinal()] = 19; } catch (NoSuchFieldError e) { }
		try { map[d4_2.TRY_ANOTHER_INTERFACE.ordinal()] = 33; } catch (NoSuchFieldError e) { }
		try { map[d4_2.USE_CHIP_READER.ordinal()] = 17; } catch (NoSuchFieldError e) { }
		try { map[d4_2.USE_MAG_STRIPE.ordinal()] = 18; } catch (NoSuchFieldError e) { }
		try { map[d4_2.WELCOME.ordinal()] = 20; } catch (NoSuchFieldError e) { }
		displayMessageMap = map;
		return displayMessageMap;
	}

	/**
	 * Table read by S0; only PHONE (1) and KEYPAD (2) have entries.
	 */
	static private int[] keyInputTypeOrdinals() {
		if (keyInputTypeMap != null)
			return keyInputTypeMap;
		int[] map = new int[q4_2.values().length];
		try { map[q4_2.KEYPAD.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[q4_2.PHONE.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		keyInputTypeMap = map;
		return keyInputTypeMap;
	}

	/**
	 * Shared by O0 and V0, which handle different subsets of these numbers, so a renumbering here
	 * must be checked against both switches.
	 */
	static private int[] cardStatusOrdinals() {
		if (cardStatusMap != null)
			return cardStatusMap;
		int[] map = new int[y3_2.values().length];
		try { map[y3_2.BAD_SWIPE.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { map[y3_2.INSERTED_CARD.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[y3_2.KEY_ERROR.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { map[y3_2.MAG_HEAD_FAIL.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { map[y3_2.MANUAL_PAN_ENTRY.ordinal()] = 10; } catch (NoSuchFieldError e) { }
		try { map[y3_2.MCR.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[y3_2.NOT_ICC.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { map[y3_2.NO_CARD.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[y3_2.TAP_CARD_DETECTED.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { map[y3_2.USE_ICC_CARD.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		cardStatusMap = map;
		return cardStatusMap;
	}

	/**
	 * Table read by Q0. BYPASS is numbered 5 here but 2 in pinResultOrdinals, so each switch must
	 * be read against its own table.
	 */
	static private int[] entryResultOrdinals() {
		if (entryResultMap != null)
			return entryResultMap;
		int[] map = new int[o4_2.values().length];
		try { map[o4_2.BYPASS.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[o4_2.CANCEL.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { map[o4_2.ENTERED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[o4_2.TIMEOUT.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[o4_2.WRONG_LENGTH.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		entryResultMap = map;
		return entryResultMap;
	}

	/**
	 * Table read by v; KEY_ERROR (5) is turned there into an error report instead of a PIN result.
	 */
	static private int[] pinResultOrdinals() {
		if (pinResultMap != null)
			return pinResultMap;
		int[] map = new int[p4_2.values().length];
		try { map[p4_2.BYPASS.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[p4_2.CANCEL.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { map[p4_2.ENTERED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[p4_2.INCORRECT_PIN.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { map[p4_2.KEY_ERROR.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[p4_2.TIMEOUT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { map[p4_2.WRONG_PIN_LENGTH.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		pinResultMap = map;
		return pinResultMap;
	}

	/**
	 * Table read by a0, numbered 1 to 5 with one case each.
	 */
	static private int[] printerStatusOrdinals() {
		if (printerStatusMap != null)
			return printerStatusMap;
		int[] map = new int[r4_2.values().length];
		try { map[r4_2.NO_PAPER_OR_COVER_OPENED.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[r4_2.OVERHEAT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { map[r4_2.PRINTER_ERROR.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[r4_2.SUCCESS.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[r4_2.WRONG_PRINTER_COMMAND.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		printerStatusMap = map;
		return printerStatusMap;
	}

	/**
	 * Table read by R0. SELECT_APP_FAIL is numbered 17, but R0 has no case 17.
	 */
	static private int[] transactionResultOrdinals() {
		if (transactionResultMap != null)
			return transactionResultMap;
		int[] map = new int[p3_2.values().length];
		try { map[p3_2.APPLICATION_BLOCKED.ordinal()] = 14; } catch (NoSuchFieldError e) { }
		try { map[p3_2.APPROVED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { map[p3_2.CANCELED.ordinal()] = 18; } catch (NoSuchFieldError e) { }
		try { map[p3_2.CANCELED_OR_TIMEOUT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { map[p3_2.CAPK_FAIL.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { map[p3_2.CARD_BLOCKED.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { map[p3_2.CARD_NOT_SUPPORTED.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { map[p3_2.CONDITION_NOT_SATISFIED.ordinal()] = 13; } catch (NoSuchFieldError e) { }
		try { map[p3_2.DECLINED.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { map[p3_2.DEVICE_ERROR.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { map[p3_2.ICC_CARD_REMOVED.ordinal()] = 15; } catch (NoSuchFieldError e) { }
		try { map[p3_2.INVALID_ICC_DATA.ordinal()] = 12; } catch (NoSuchFieldError e) { }
		try { map[p3_2.MISSING_MANDATORY_DATA.ordinal()] = 10; } catch (NoSuchFieldError e) { }
		try { map[p3_2.NOT_ACCEPTED.ordinal()] = 16; } catch (NoSuchFieldError e) { }
		try { map[p3_2.NOT_ICC.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { map[p3_2.NO_EMV_APPS.ordinal()] = 11; } catch (NoSuchFieldError e) { }
		try { map[p3_2.SELECT_APP_FAIL.ordinal()] = 17; } catch (NoSuchFieldError e) { }
		try { map[p3_2.TERMINATED.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[p3_2.TIMEOUT.ordinal()] = 19; } catch (NoSuchFieldError e) { }
		transactionResultMap = map;
		return transactionResultMap;
	}

	/**
	 * Table read by w0; only LOW (1) and CRITICALLY_LOW (2) are present.
	 */
	static private int[] batteryLevelOrdinals() {
		if (batteryLevelMap != null)
			return batteryLevelMap;
		int[] map = new int[w3_2.values().length];
		try { map[w3_2.CRITICALLY_LOW.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { map[w3_2.LOW.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		batteryLevelMap = map;
		return batteryLevelMap;
	}

	/**
	 * Table read by U0. Some distinct constants share handling there: 1 and 2, 6 and 13, and 15
	 * and 16 each collapse to a single ErrorCode.
	 */
	static private int[] errorCodeOrdinals() {
		if (errorCodeMap != null)
			return errorCodeMap;
		int[] map = new int[j4_2.values().length];
		try { map[j4_2.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 25; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.BTV4_NOT_SUPPORTED.ordinal()] = 19; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.CASHBACK_NOT_SUPPORTED.ordinal()] = 9; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.CHANNEL_BUFFER_FULL.ordinal()] = 24; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.CMD_NOT_AVAILABLE.ordinal()] = 1; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.CMD_NOT_SUPPORT.ordinal()] = 2; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.COMM_ERROR.ordinal()] = 3; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.COMM_LINK_UNINITIALIZED.ordinal()] = 4; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.CRC_ERROR.ordinal()] = 5; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.DEVICE_BUSY.ordinal()] = 6; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.FAIL_TO_START_AUDIO.ordinal()] = 18; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.FAIL_TO_START_BTV2.ordinal()] = 16; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.FAIL_TO_START_BTV4.ordinal()] = 17; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.FAIL_TO_START_SERIAL.ordinal()] = 20; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.FIRMWARE_NOT_SUPPORTED.ordinal()] = 7; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.HARDWARE_NOT_SUPPORTED.ordinal()] = 26; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.ILLEGAL_STATE.ordinal()] = 15; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.INPUT_INVALID.ordinal()] = 8; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.INVALID_FUNCTION_IN_CURRENT_MODE.ordinal()] = 14; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.TIMEOUT.ordinal()] = 10; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.UNKNOWN.ordinal()] = 11; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.USB_DEVICE_NOT_FOUND.ordinal()] = 21; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 22; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.USB_NOT_SUPPORTED.ordinal()] = 23; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12; }  catch (NoSuchFieldError e) { }
		try { map[j4_2.WAITING_FOR_DEVICE.ordinal()] = 13; }  catch (NoSuchFieldError e) { }
		errorCodeMap = map;
		return errorCodeMap;
	}

	@Override
	public void A0(b4_2 keyType) {
		// The library key type is converted by EntryMapper.keyType before being stored on the
		// handler.
		this.handler.setKeyType(EntryMapper.keyType(keyType));
	}

	@Override
	public void C0(boolean cancelled) {
		this.handler.setCancelled(cancelled);
	}

	@Override
	public void D() {
		this.handler.onPowerDown();
	}

	@Override
	public void D0() {
		this.handler.onDetached();
	}

	/**
	 * decodeData must hold "atr", "atrLength" and "ksn"; a null table throws NullPointerException
	 * on the first get.
	 */
	@Override
	public void E(boolean emvFlag, @SuppressWarnings("rawtypes") Hashtable decodeData) {
		// The values are cast to String, so a non-String entry throws ClassCastException before
		// the handler is called.
		String atrDataStr = (String) decodeData.get("atr");
		// Integer.parseInt throws NumberFormatException when the key is missing (null) or the text
		// is not a decimal number, and onEmvAtr is then never called; for example "12" yields 12.
		int atrLength = Integer.parseInt((String)decodeData.get("atrLength"));
		String ksn = (String) decodeData.get("ksn");
		this.handler.onEmvAtr(emvFlag, ksn, atrDataStr, atrLength);
	}

	@Override
	public void E0(r3_2 event, @SuppressWarnings("rawtypes") Hashtable decodeData) {
		// EntryMapper.event converts the event, while the raw table is passed through untouched.
		this.handler.onResponse(EntryMapper.event(event), decodeData);
	}

	@Override
	public void C() {}

	@Override
	final public void F() {
		this.handler.onBeep();
	}

	@Override
	final public void F0() {
		this.handler.onReady();
	}

	@Override
	final public void G() {
		this.handler.onAudio();
	}

	@Override
	final public void G0(n3_2 type, String message) {
		this.handler.onDataReceived(EntryMapper.dataType(type), message);
	}

	@Override
	final public void H(boolean success, String message) {
		// Sent to a static ReaderEvents method, so the result does not go through this instance's
		// handler.
		ReaderEvents.onCommandResult(success, message);
	}

	/**
	 * Reports at most one onError per call. The ordinal becomes a case number through
	 * errorCodeOrdinals, and the number picks the ErrorCode sent by the shared call below the
	 * switch. FIRMWARE_NOT_SUPPORTED (7), FAIL_TO_START_BTV4 (17), FAIL_TO_START_AUDIO (18),
	 * BTV4_NOT_SUPPORTED (19) and any unlisted constant (0) reach default and send nothing.
	 * Example: TIMEOUT maps to 10, which gives onError(TIMEOUT, message).
	 */
	@Override
	final public void U0(j4_2 error, String message) {
		final ReaderEvents.ErrorCode errorCode;
		switch (errorCodeOrdinals()[error.ordinal()]) {
		case 1:
		case 2: errorCode = ReaderEvents.ErrorCode.CMD_NOT_AVAILABLE; break;
		case 3: errorCode = ReaderEvents.ErrorCode.COMM_ERROR; break;
		case 4: errorCode = ReaderEvents.ErrorCode.COMM_LINK_UNINITIALIZED; break;
		case 5: errorCode = ReaderEvents.ErrorCode.CRC_ERROR; break;
		case 6:
		case 13: errorCode = ReaderEvents.ErrorCode.DEVICE_BUSY; break;
		case 8: errorCode = ReaderEvents.ErrorCode.INPUT_INVALID; break;
		case 9: errorCode = ReaderEvents.ErrorCode.CASHBACK_NOT_SUPPORTED; break;
		case 10: errorCode = ReaderEvents.ErrorCode.TIMEOUT; break;
		case 11: errorCode = ReaderEvents.ErrorCode.UNKNOWN; break;
		case 12: errorCode = ReaderEvents.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED; break;
		case 14: errorCode = ReaderEvents.ErrorCode.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE; break;
		case 15:
		case 16: errorCode = ReaderEvents.ErrorCode.FAIL_TO_START_BT; break;
		// A serial start failure clears the static connection fields and sets mode NONE before
		// reporting, but unlike cases 21 to 23 it does not close the device.
		case 20:
			ReaderEvents.connected = false;
			ReaderEvents.connectedDevice = null;
			ReaderEvents.setConnectionMode(ReaderEvents.ConnectionMode.NONE);
			errorCode = ReaderEvents.ErrorCode.FAIL_TO_START_SERIAL;
			break;
		// USB failures also close the device and reset the controller. The static fields are
		// cleared first, so they already read as disconnected when the close runs.
		case 21:
			ReaderEvents.connected = false;
			ReaderEvents.connectedDevice = null;
			ReaderEvents.setConnectionMode(ReaderEvents.ConnectionMode.NONE);
			ReaderEvents.closeDeviceAndResetController();
			errorCode = ReaderEvents.ErrorCode.USB_DEVICE_NOT_FOUND;
			break;
		case 22:
			ReaderEvents.connected = false;
			ReaderEvents.connectedDevice = null;
			ReaderEvents.setConnectionMode(ReaderEvents.ConnectionMode.NONE);
			ReaderEvents.closeDeviceAndResetController();
			errorCode = ReaderEvents.ErrorCode.USB_DEVICE_PERMISSION_DENIED;
			break;
		case 23:
			ReaderEvents.connected = false;
			ReaderEvents.connectedDevice = null;
			ReaderEvents.setConnectionMode(ReaderEvents.ConnectionMode.NONE);
			ReaderEvents.closeDeviceAndResetController();
			errorCode = ReaderEvents.ErrorCode.USB_NOT_SUPPORTED;
			break;
		case 24: errorCode = ReaderEvents.ErrorCode.CHANNEL_BUFFER_FULL; break;
		case 25: errorCode = ReaderEvents.ErrorCode.BLUETOOTH_PERMISSION_DENIED; break;
		// Reports directly, then falls into default's return, which skips the shared onError
		// below, so the error is sent only once.
		case 26: this.handler.onError(ReaderEvents.ErrorCode.HARDWARE_NOT_SUPPORTED, message);
		default:
			return;
		}
		// Reached only by cases that assigned errorCode and broke out of the switch.
		this.handler.onError(errorCode, message);
	}

	@Override
	final public void H0(o3_2 command) {
		// The command is converted by EntryMapper.command, the same conversion that P0 uses.
		this.handler.onDataCommand(EntryMapper.command(command));
	}

	@Override
	final public void I() {
		this.handler.onPrinterReady();
	}

	@Override
	final public void I0(boolean status, @SuppressWarnings("rawtypes") Hashtable data) {
		// Status and table are passed on as received.
		this.handler.onSupportChanged(status, data);
	}

	@Override
	final public void J() {}

	@Override
	final public void J0(final n4_2 operation, final @SuppressWarnings("rawtypes") Hashtable result) {
		// The operation is converted by EntryMapper.operation, while the result table is forwarded
		// unchanged.
		this.handler.onOperation(EntryMapper.operation(operation), result);
	}

	@Override final
	public void W0() {
		this.handler.onIdleSecondary();
	}

	@Override final
	public void o0() {
		// Goes to a static ReaderEvents method, unlike W0 just above, which uses the handler.
		ReaderEvents.onIdleTertiary();
	}

	@Override
	final public void K(boolean success, @SuppressWarnings("rawtypes") Hashtable checkCardResult) {
		this.handler.onCheckCard(success, checkCardResult);
	}

	@Override
	final public void X(boolean flag, @SuppressWarnings("rawtypes") Hashtable data) {
		// The raw table is converted by EntryMapper.convertMap first, unlike O or U, which pass
		// their table as received.
		this.handler.onFlagChanged(flag, EntryMapper.convertMap(data));
	}

	@Override
	final public void K0(boolean flag) {
		this.handler.setMuted(flag);
	}

	@Override
	final public void L() {
		this.handler.onDisplayOff();
	}

	@Override
	final public void L0() {
		this.handler.onClose();
	}

	@Override
	final public void M(String[] result) {
		// The array is handed to static ReaderEvents state rather than to the handler.
		ReaderEvents.setSupportedDevices(result);
	}

	@Override
	final public void M0(j3_2 field, int length) {
		// The field is converted by EntryMapper.field, while the length is forwarded as given.
		this.handler.onField(EntryMapper.field(field), length);
	}

	@Override
	final public void N() {
		this.handler.onSwipeComplete();
	}

	@Override
	final public void N0() {
		this.handler.onFinish();
	}

	@Override
	final public void O(boolean acPower, @SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onBatteryChange(acPower, data);
	}

	/**
	 * Covers every card-status number. KEY_ERROR (9) is reported as an INPUT_INVALID error with an
	 * empty message instead of as a status, and unmapped ordinals are dropped. Example: MCR is
	 * numbered 5 and becomes CardStatus.MSR, which is passed with the data to onCardStatus.
	 */
	@Override
	final public void O0(final y3_2 status, @SuppressWarnings("rawtypes") final Hashtable data) {
		final ReaderEvents.CardStatus cardStatus;
		switch (cardStatusOrdinals()[status.ordinal()]) {
		case 1: cardStatus = ReaderEvents.CardStatus.NO_CARD; break;
		case 2: cardStatus = ReaderEvents.CardStatus.INSERTED_CARD; break;
		case 3: cardStatus = ReaderEvents.CardStatus.NOT_ICC; break;
		case 4: cardStatus = ReaderEvents.CardStatus.BAD_SWIPE; break;
		case 5: cardStatus = ReaderEvents.CardStatus.MSR; break;
		case 6: cardStatus = ReaderEvents.CardStatus.MAG_HEAD_FAIL; break;
		case 7: cardStatus = ReaderEvents.CardStatus.TAP_CARD_DETECTED; break;
		case 8: cardStatus = ReaderEvents.CardStatus.USE_ICC_CARD; break;
		case 9: 
			this.handler.onError(ReaderEvents.ErrorCode.INPUT_INVALID, "");
			return;
		case 10: cardStatus = ReaderEvents.CardStatus.MANUAL_PAN_ENTRY; break;
		default:
			return;
		}
		this.handler.onCardStatus(cardStatus, data);
	}

	@Override
	final public void P(boolean flag) {
		this.handler.setAudioEnabled(flag);
	}

	@Override
	final public void P0(o3_2 statusCommand, String message) {
		this.handler.onCommandStatus(EntryMapper.command(statusCommand), message);
	}

	@Override
	final public void Q(@SuppressWarnings("rawtypes") Hashtable result) {
		// EntryMapper.transaction builds the handler's transaction value from the raw table.
		this.handler.onTransaction(EntryMapper.transaction(result));
	}

	/**
	 * Translates through entryResultOrdinals. Every number from 1 to 5 has a case, so only
	 * constants missing from that table (slot 0) are dropped.
	 */
	@Override
	final public void Q0(o4_2 status, String message) {
		final ReaderEvents.PinEntryStatus pinEntryStatus;
		switch (entryResultOrdinals()[status.ordinal()]) {
		case 1: pinEntryStatus = ReaderEvents.PinEntryStatus.ENTERED; break;
		case 2: pinEntryStatus = ReaderEvents.PinEntryStatus.TIMEOUT; break;
		case 3: pinEntryStatus = ReaderEvents.PinEntryStatus.CANCEL; break;
		case 4: pinEntryStatus = ReaderEvents.PinEntryStatus.WRONG_LENGTH; break;
		case 5: pinEntryStatus = ReaderEvents.PinEntryStatus.BYPASS; break;
		default:
			return;
		}
		this.handler.onPinResult(pinEntryStatus, message);
	}

	@Override
	final public void p(@SuppressWarnings("rawtypes") Hashtable result) {
		// Transaction info goes to static ReaderEvents, not to the handler.
		ReaderEvents.onTransactionInfo(result);
	}

	@Override
	final public void R() {}

	/**
	 * Only SELECT_APP_FAIL (17) and unlisted constants (0) end in default, and then no result is
	 * sent. Example: CANCELED is numbered 18 and becomes TransactionResult.CANCELED.
	 */
	@Override
	final public void R0(final p3_2 result) {
		final ReaderEvents.TransactionResult transactionResult;
		switch (transactionResultOrdinals()[result.ordinal()]) {
		case  1: transactionResult = ReaderEvents.TransactionResult.APPROVED; break;
		case  2: transactionResult = ReaderEvents.TransactionResult.TERMINATED; break;
		case  3: transactionResult = ReaderEvents.TransactionResult.DECLINED; break;
		case  4: transactionResult = ReaderEvents.TransactionResult.CANCELED_OR_TIMEOUT; break;
		case  5: transactionResult = ReaderEvents.TransactionResult.CAPK_FAIL; break;
		case  6: transactionResult = ReaderEvents.TransactionResult.NOT_ICC; break;
		case  7: transactionResult = ReaderEvents.TransactionResult.CARD_BLOCKED; break;
		case  8: transactionResult = ReaderEvents.TransactionResult.DEVICE_ERROR; break;
		case  9: transactionResult = ReaderEvents.TransactionResult.CARD_NOT_SUPPORTED; break;
		case 10: transactionResult = ReaderEvents.TransactionResult.MISSING_MANDATORY_DATA; break;
		case 11: transactionResult = ReaderEvents.TransactionResult.NO_EMV_APPS; break;
		case 12: transactionResult = ReaderEvents.TransactionResult.INVALID_ICC_DATA; break;
		case 13: transactionResult = ReaderEvents.TransactionResult.CONDITION_NOT_SATISFIED; break;
		case 14: transactionResult = ReaderEvents.TransactionResult.APPLICATION_BLOCKED; break;
		case 15: transactionResult = ReaderEvents.TransactionResult.ICC_CARD_REMOVED; break;
		case 16: transactionResult = ReaderEvents.TransactionResult.NOT_ACCEPTED; break;
		case 18: transactionResult = ReaderEvents.TransactionResult.CANCELED; break;
		case 19: transactionResult = ReaderEvents.TransactionResult.TIMEOUT; break;
		default:
			return;
		}
		// A new empty Hashtable is passed each time, so the handler gets no data with a result
		// from this path.
		this.handler.onTransactionResult(transactionResult, new Hashtable<>());
	}

	@Override
	final public void S(String[] device) {
		// The device list is stored through static ReaderEvents.
		ReaderEvents.setAvailableDevices(device);
	}

	/**
	 * There is no default branch: an ordinal left at 0 matches neither case and the call does
	 * nothing.
	 */
	@Override
	final public void S0(q4_2 keyInputType) {
		switch (keyInputTypeOrdinals()[keyInputType.ordinal()]) {
		case 1: this.handler.onKeyInput(ReaderEvents.InputDevice.PHONE); break;
		case 2: this.handler.onKeyInput(ReaderEvents.InputDevice.KEYPAD); break;
		}
	}

	@Override final
	public void T() {
		this.handler.onConnectPhase();
	}

	@Override final
	public void T0(Entry aidInfo) {
		// The library Entry is converted by EntryMapper.entry, the same conversion u0 applies to
		// each element of its list.
		this.handler.onAidInfo(EntryMapper.entry(aidInfo));
	}

	@Override
	final public void U(boolean status, @SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onSessionUpdate(status, data);
	}

	@Override
	final public void V(boolean softwareTriggered) {
		this.handler.onCancelRequest(softwareTriggered);
	}

	/**
	 * Narrower than O0: TAP_CARD_DETECTED (7), USE_ICC_CARD (8) and KEY_ERROR (9) have no case
	 * here and are dropped. The status goes with its message string to static
	 * ReaderEvents.onCardStatusMessage rather than to the handler.
	 */
	@Override
	final public void V0(y3_2 status, String message) {
		final ReaderEvents.CardStatus cardStatus;
		switch (cardStatusOrdinals()[status.ordinal()]) {
		case 1: cardStatus = ReaderEvents.CardStatus.NO_CARD; break;
		case 2: cardStatus = ReaderEvents.CardStatus.INSERTED_CARD; break;
		case 3: cardStatus = ReaderEvents.CardStatus.NOT_ICC; break;
		case 4: cardStatus = ReaderEvents.CardStatus.BAD_SWIPE; break;
		case 5: cardStatus = ReaderEvents.CardStatus.MSR; break;
		case 6: cardStatus = ReaderEvents.CardStatus.MAG_HEAD_FAIL; break;
		case 10: cardStatus = ReaderEvents.CardStatus.MANUAL_PAN_ENTRY; break;
		default:
			return;
		}
		ReaderEvents.onCardStatusMessage(cardStatus, message);
	}

	@Override
	final public void W() {}

	@Override
	final public void X0() {}

	@Override
	final public void Y(boolean status) {
		this.handler.onStateChanged(status);
	}

	/**
	 * Shows only the prompts that have a case. INSERT_OR_TAP_CARD (21) is reported as PRESENT_CARD
	 * and TAP_CARD_AGAIN (29) as PRESENT_CARD_AGAIN. Numbers such as 1, 2, 5, 6, 8, 15, 17, 20, 24
	 * and 33 to 35 reach default and are never shown.
	 */
	@Override
	final public void Y0(d4_2 display) {
		final ReaderEvents.DisplayMessage displayMessage;
		switch (displayMessageOrdinals()[display.ordinal()]) {
		case  3: displayMessage = ReaderEvents.DisplayMessage.APPROVED; break;
		case  4: displayMessage = ReaderEvents.DisplayMessage.CALL_YOUR_BANK; break;
		case  7: displayMessage = ReaderEvents.DisplayMessage.DECLINED; break;
		case  9: displayMessage = ReaderEvents.DisplayMessage.ENTER_PIN; break;
		case 10: displayMessage = ReaderEvents.DisplayMessage.INCORRECT_PIN; break;
		case 11: displayMessage = ReaderEvents.DisplayMessage.INSERT_CARD; break;
		case 12: displayMessage = ReaderEvents.DisplayMessage.NOT_ACCEPTED; break;
		case 13: displayMessage = ReaderEvents.DisplayMessage.PIN_OK; break;
		case 14: displayMessage = ReaderEvents.DisplayMessage.PLEASE_WAIT; break;
		case 16: displayMessage = ReaderEvents.DisplayMessage.REMOVE_CARD; break;
		case 18: displayMessage = ReaderEvents.DisplayMessage.USE_MAG_STRIPE; break;
		case 19: displayMessage = ReaderEvents.DisplayMessage.TRY_AGAIN; break;
		case 21: displayMessage = ReaderEvents.DisplayMessage.PRESENT_CARD; break;
		case 22: displayMessage = ReaderEvents.DisplayMessage.PROCESSING; break;
		case 23: displayMessage = ReaderEvents.DisplayMessage.INSERT_OR_SWIPE_CARD; break;
		case 25: displayMessage = ReaderEvents.DisplayMessage.APPROVED_PLEASE_SIGN; break;
		case 26: displayMessage = ReaderEvents.DisplayMessage.AUTHORISING; break;
		case 27: displayMessage = ReaderEvents.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD; break;
		case 28: displayMessage = ReaderEvents.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE; break;
		case 29: displayMessage = ReaderEvents.DisplayMessage.PRESENT_CARD_AGAIN; break;
		case 30: displayMessage = ReaderEvents.DisplayMessage.LAST_PIN_TRY; break;
		case 31: displayMessage = ReaderEvents.DisplayMessage.TRANSACTION_TERMINATED; break;
		case 32: displayMessage = ReaderEvents.DisplayMessage.SELECT_ACCOUNT; break;
		case 36: displayMessage = ReaderEvents.DisplayMessage.MULTIPLE_CARDS_DETECTED; break;
		case 37: displayMessage = ReaderEvents.DisplayMessage.TIMEOUT; break;
		case 38: displayMessage = ReaderEvents.DisplayMessage.APPLICATION_EXPIRED; break;
		case 39: displayMessage = ReaderEvents.DisplayMessage.FINAL_CONFIRM; break;
		case 40: displayMessage = ReaderEvents.DisplayMessage.SHOW_THANK_YOU; break;
		case 41: displayMessage = ReaderEvents.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED; break;
		case 42: displayMessage = ReaderEvents.DisplayMessage.NOT_ICC_CARD; break;
		case 43: displayMessage = ReaderEvents.DisplayMessage.CARD_INSERTED; break;
		// Sent directly, then falls into default's return, which skips the shared onDisplay below.
		case 44: this.handler.onDisplay(ReaderEvents.DisplayMessage.CARD_REMOVED);
		default:
			return;
		}
		// Reached only by cases that assigned displayMessage and broke out of the switch.
		this.handler.onDisplay(displayMessage);
	}

	@Override
	final public void Z() {
		this.handler.onOpened();
	}

	@Override
	final public void a(boolean status) {
		this.handler.onRecordCount(status);
	}

	/**
	 * Each case sends its status and returns. An ordinal of 0 matches no case and leaves the
	 * method without a call.
	 */
	@Override
	final public void a0(r4_2 status) {
		switch (printerStatusOrdinals()[status.ordinal()]) {
		case 1: this.handler.onPrinterStatus(ReaderEvents.PrinterStatus.SUCCESS); return;
		case 2: this.handler.onPrinterStatus(ReaderEvents.PrinterStatus.NO_PAPER_OR_COVER_OPENED); return;
		case 3: this.handler.onPrinterStatus(ReaderEvents.PrinterStatus.WRONG_PRINTER_COMMAND); return;
		case 4: this.handler.onPrinterStatus(ReaderEvents.PrinterStatus.OVERHEAT); return;
		case 5:
			this.handler.onPrinterStatus(ReaderEvents.PrinterStatus.PRINTER_ERROR);
			return;
		}
	}

	@Override
	final public void b(@SuppressWarnings("rawtypes") Hashtable data) {
	}

	@Override
	final public void b0() {}

	@Override
	final public void c() {
		this.handler.onStatusPoll();
	}

	@Override
	public void c0(boolean status, @SuppressWarnings("rawtypes") Hashtable result) {
		// The table is converted by EntryMapper.convertMap before being passed on with the status.
		this.handler.onTrack(status, EntryMapper.convertMap(result));
	}

	@Override
	final public void d0(boolean status, @SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onSessionData(status, data);
	}

	@Override
	public void e0(final boolean status, @SuppressWarnings("rawtypes") final Hashtable data) {
		this.handler.onCardRead(status, data);
	}

	@Override
	final public void d() {
	}

	@Override
	final public void e() {}

	@Override
	final public void n() {
		// Both n and y use the shared TransactionData2.DEFAULT: n sets it on the handler and y
		// requests transaction data with it.
		this.handler.setTransactionData(TransactionData2.DEFAULT);
	}

	@Override
	final public void y() {
		this.handler.requestTransactionData(TransactionData2.DEFAULT);
	}

	@Override
	final public void f(String status) {
		this.handler.onStatus(status);
	}

	@Override
	final public void f() {
		this.handler.onCardReadEnd();
	}

	@Override
	public void f0(boolean status) {
		// The status flag is forwarded unchanged.
		this.handler.onReaderIdle(status);
	}

	@Override
	final public void h(String info) {
		this.handler.onInfo(info);
	}

	@Override
	public void g(boolean status, String data) {
		this.handler.onDeviceInfo(status, data);
	}

	@Override
	public void p0(boolean status, @SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onPinEntry(status, data);
	}

	@Override
	public void q(boolean status) {
		this.handler.onAbort(status);
	}

	@Override
	public void q0(int number) {
		// The number is forwarded without any range check.
		this.handler.onKeyNumber(number);
	}

	@Override
	public void r() {
		this.handler.onResetTimer();
	}

	@Override
	public void s(@SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onTlvMap(data);
	}

	@Override
	final public void s0(@SuppressWarnings("rawtypes") Hashtable amount) {
		// The amount table is converted by EntryMapper.convertMap before forwarding.
		this.handler.onAmount(EntryMapper.convertMap(amount));
	}

	@Override
	final public void o(String ksn) {
		this.handler.onKsn(ksn);
	}

	@Override
	public void t(String message) {
		// Goes to static ReaderEvents, whereas u just below sends its message to the handler.
		ReaderEvents.onMessage(message);
	}

	@Override
	public void t0() {
	}

	@Override
	public void u(String message) {
		this.handler.onMessageText(message);
	}

	/**
	 * Builds a new typed result table from the raw one, so the handler never receives the
	 * library's table itself.
	 */
	@Override
	final public void i(boolean status, @SuppressWarnings("rawtypes") Hashtable result) {
		// A null table yields an empty result instead of a NullPointerException.
		if (result == null) {
			this.handler.onApdu(status, new Hashtable<String, Object>());
			return;
		}
		String apdu = (String)result.get("apdu");
		// A missing apdu becomes the empty string. Hashtable.put rejects null values, so the later
		// put needs a non-null value, and the result always has an "apdu" key.
		if (apdu == null)
			apdu = "";
		int apduLength;
		boolean lengthPresent;
		// Any failure here, whether a missing key (parseInt(null) throws NumberFormatException),
		// non-decimal text, or a value that is not a String (ClassCastException), falls back to
		// apdu.length() and leaves lengthPresent false.
		try {
			apduLength = Integer.parseInt((String)result.get("apduLength"));
			lengthPresent = true;
		} catch (Exception e) {
			apduLength = apdu.length();
			lengthPresent = false;
		}
		final Hashtable<String, Object> resultHashTable = new Hashtable<String, Object>();
		resultHashTable.put("apdu", apdu);
		// "apduLength" is added as a boxed Integer only when it was parsed. For example,
		// {apdu="ABCD", apduLength="2"} gives apdu "ABCD" and apduLength 2, while without
		// "apduLength" only "apdu" is sent.
		if (lengthPresent)
			resultHashTable.put("apduLength", apduLength);
		this.handler.onApdu(status, resultHashTable);
	}

	@Override
	final public void j(@SuppressWarnings("rawtypes") List slots) {
		// The cast requires the list to be an ArrayList at run time; any other List throws
		// ClassCastException.
		this.handler.onSlot((ArrayList) slots);
	}

	@Override
	public void j0(boolean inserted, @SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onSlotChange(inserted, data);
	}

	/**
	 * Builds a new list in the same order, converting each element with EntryMapper.entry. Every
	 * element must be an Entry or the cast throws ClassCastException, and a null list throws
	 * NullPointerException at size().
	 */
	@Override
	public void u0(@SuppressWarnings("rawtypes") List comLog) {
		List list = new ArrayList<>();
		for (int i = 0; i < comLog.size(); ++i)
			list.add(EntryMapper.entry((Entry) comLog.get(i)));
		this.handler.onList(list);
	}

	@Override
	public void k(boolean status) {
		this.handler.onUnlock(status);
	}

	@Override
	public void k0(boolean status) {
		this.handler.onPassthrough(status);
	}

	@Override
	public void l(@SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onTlv(data);
	}

	@Override final
	public void l0(int mode, boolean status) {
		// The integer mode is forwarded as given, without translation.
		this.handler.onMode(mode, status);
	}

	@Override final
	public void m(boolean status, String data) {
		this.handler.onRequestPin(status, data);
	}

	@Override
	final public void n0() {
		this.handler.onSignature();
	}

	@Override
	final public void c(boolean status, String data) {
		this.handler.onSigning(status, data);
	}

	/**
	 * Translates through pinResultOrdinals. KEY_ERROR (5) is reported as an INPUT_INVALID error
	 * with an empty message rather than as a PIN result, as O0 does for its KEY_ERROR. Unmapped
	 * constants are dropped.
	 */
	@Override final
	public void v(final p4_2 pinResult, final @SuppressWarnings("rawtypes") Hashtable data) {
		final ReaderEvents.PinResult result;
		switch (pinResultOrdinals()[pinResult.ordinal()]) {
		case 1: result = ReaderEvents.PinResult.ENTERED; break;
		case 2: result = ReaderEvents.PinResult.BYPASS; break;
		case 3: result = ReaderEvents.PinResult.CANCEL; break;
		case 4: result = ReaderEvents.PinResult.TIMEOUT; break;
		case 5: 
			this.handler.onError(ReaderEvents.ErrorCode.INPUT_INVALID, "");
			return;
		case 6: result = ReaderEvents.PinResult.WRONG_PIN_LENGTH; break;
		case 7: result = ReaderEvents.PinResult.INCORRECT_PIN; break;
		default:
			return;
		}
		this.handler.onPinResultData(result, data);
	}

	@Override final
	public void A(String message) {
		// Log text goes to a static ReaderEvents method.
		ReaderEvents.logMessage(message);
	}

	@Override final
	public void v0(a4_2 region) {
		// The region is converted by EntryMapper.region and reported as an AID list.
		this.handler.onAidList(EntryMapper.region(region));
	}

	/**
	 * Each case calls setEntryMode itself instead of sharing one call after the switch.
	 * MANUAL_PAN_ENTRY (8) and unlisted constants (0) have no case, so they leave the entry mode
	 * unchanged.
	 */
	@Override final
	public void B0(x3_2 option) {
		switch (cardEntryModeOrdinals()[option.ordinal()]) {
		case 1: this.handler.setEntryMode(ReaderEvents.EntryMode.SWIPE); break;
		case 2: this.handler.setEntryMode(ReaderEvents.EntryMode.INSERT); break;
		case 3: this.handler.setEntryMode(ReaderEvents.EntryMode.TAP); break;
		case 4: this.handler.setEntryMode(ReaderEvents.EntryMode.SWIPE_OR_INSERT); break;
		case 5: this.handler.setEntryMode(ReaderEvents.EntryMode.SWIPE_OR_TAP); break;
		case 6: this.handler.setEntryMode(ReaderEvents.EntryMode.INSERT_OR_TAP); break;
		// Falls into default's return after setting the mode, which ends the method just as a
		// break would.
		case 7: this.handler.setEntryMode(ReaderEvents.EntryMode.SWIPE_OR_INSERT_OR_TAP);
		default:
			return;
		}
	}

	@Override final
	public void w() {
		this.handler.onVerify();
	}

	/**
	 * Runs the same teardown as U0's USB cases, then calls handler.resetConnection. The handler is
	 * told only after the static fields are cleared and the device is closed.
	 */
	@Override final
	public void B() {
		ReaderEvents.connected = false;
		ReaderEvents.connectedDevice = null;
		ReaderEvents.setConnectionMode(ReaderEvents.ConnectionMode.NONE);
		ReaderEvents.closeDeviceAndResetController();
		this.handler.resetConnection();
	}

	@Override final
	public void v() {
		this.handler.onBusy();
	}

	@Override final
	public void w0(w3_2 batteryLevel) {
		// No default: an ordinal of 0 matches no case and reports nothing.
		switch (batteryLevelOrdinals()[batteryLevel.ordinal()]) {
		case 1: this.handler.onBatteryLevel(ReaderEvents.BatteryLevel.LOW); return;
		case 2: this.handler.onBatteryLevel(ReaderEvents.BatteryLevel.CRITICALLY_LOW); return;
		}
	}

	@Override final
	public void x(@SuppressWarnings("rawtypes") Hashtable data) {
		this.handler.onDebug(data);
	}

	@Override final
	public void x0(boolean status) {
		this.handler.onCommandResultFlag(status);
	}

	@Override final
	public void y0() {
		this.handler.onCloseSession();
	}

	@Override final
	public void z(final String text) {
		this.handler.onCommandText(text);
	}

	@Override final
	public void g0() {}

	@Override final
	public void h0() {}

	@Override final
	public void i0() {}

	@Override final
	public void m0() {}

	@Override final
	public void z0() {}

	@Override final
	public void l() {}

	@Override final
	public void m() {}

	@Override final
	public void r0(boolean status) {
		// the flag is not passed on
		ReaderEvents.onStateReset();
	}
}
