/*
 * Translates result codes and display symbols between the DeviceController and BBDeviceController
 * enum families, and builds cached lookup tables that turn an enum constant's ordinal() into a
 * small case number. The two converters are stateless static functions: each takes a value or
 * array from one family and returns the matching value from the other, or null when the input is
 * null or something in it has no mapping. Each of the thirteen static int[] fields is filled by
 * its own getter on first call, and that same array is handed out afterwards. The getters need no
 * set call order, since each builds its own table on demand.
 */
package com.bbpos.bbdevice001;

import com.bbpos.simplyprint.DeviceController;

// This file consists of mapping functions to map enums between DeviceController and BBDeviceController.

abstract class EnumMapper {
	/**
	 * Maps a DeviceController.ProcessType result to the BBDeviceController.TagStatus with the same
	 * meaning. Most names match, but some are renamed, such as LENGTH_INCORRECT becoming
	 * INVALID_LENGTH and TLV_INCORRECT becoming INVALID_TLV_FORMAT. A null argument returns null
	 * before the switch, which is needed because switching on a null enum throws
	 * NullPointerException.
	 */
	protected static BBDeviceController.TagStatus convertTlvStatus(DeviceController.ProcessType status) {
		// Stays null for any ProcessType constant that has no case below, so an unmapped status
		// comes back as null rather than raising an error. Callers must check the result for null
		// either way.
		BBDeviceController.TagStatus tagStatus = null;
		if (status == null) return null;
		
		switch (status) {
		case SUCCESS:
			tagStatus = BBDeviceController.TagStatus.SUCCESS;
			break;
		case TAG_NOT_FOUND:
			tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
			break;
		case LENGTH_INCORRECT:
			tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
			break;
		case TLV_INCORRECT:
			tagStatus = BBDeviceController.TagStatus.INVALID_TLV_FORMAT;
			break;
		// The source name BOOTLOADER_NOT_SUPPORT maps to the differently spelled
		// BOOTLOADER_NOT_SUPPORTED.
		case BOOTLOADER_NOT_SUPPORT:
			tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
			break;
		case TAG_NOT_ALLOWED_TO_ACCESS:
			tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
			break;
		case USER_DEFINED_DATA_NOT_ENALBLED:
			tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
			break;
		case TAG_NOT_WRITTEN_CORRECTLY:
			tagStatus = BBDeviceController.TagStatus.TAG_NOT_WRITTEN_CORRECTLY;
			break;
		case INVALID_VALUE:
			tagStatus = BBDeviceController.TagStatus.INVALID_VALUE;
			break;
		}
		return tagStatus;
	}
	
	/**
	 * Converts an array of BBDeviceController.Symbol into a DeviceController.Symbol array of the
	 * same length, position by position, so element i of the input becomes element i of the
	 * output. A null input returns null, and an empty input returns a new empty array because the
	 * loop never runs.
	 */
	protected static DeviceController.Symbol[] convertCharacters(BBDeviceController.Symbol[] chars) {
		if (chars == null) return null;

		// Allocated up front at the input's length, but it is returned only once every element has
		// been mapped.
		DeviceController.Symbol[] symbols = new DeviceController.Symbol[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// Each element must be non-null, because switching on a null enum throws
			// NullPointerException, which escapes this method. For example, {A, DOLLAR, DOT}
			// yields {A, DOLLAR, DOT} of the other Symbol type.
			switch (chars[i]) {
			case A:	symbols[i] = DeviceController.Symbol.A;	break;
			case B: symbols[i] = DeviceController.Symbol.B;	break;
			case C:	symbols[i] = DeviceController.Symbol.C;	break;
			case D:	symbols[i] = DeviceController.Symbol.D;	break;
			case E:	symbols[i] = DeviceController.Symbol.E;	break;
			case F:	symbols[i] = DeviceController.Symbol.F;	break;
			case G:	symbols[i] = DeviceController.Symbol.G;	break;
			case H:	symbols[i] = DeviceController.Symbol.H;	break;
			case I:	symbols[i] = DeviceController.Symbol.I;	break;
			case J:	symbols[i] = DeviceController.Symbol.J;	break;
			case K:	symbols[i] = DeviceController.Symbol.K;	break;
			case L:	symbols[i] = DeviceController.Symbol.L;	break;
			case M:	symbols[i] = DeviceController.Symbol.M;	break;
			case N:	symbols[i] = DeviceController.Symbol.N;	break;
			case O:	symbols[i] = DeviceController.Symbol.O;	break;
			case P:	symbols[i] = DeviceController.Symbol.P;	break;
			case Q:	symbols[i] = DeviceController.Symbol.Q;	break;
			case R:	symbols[i] = DeviceController.Symbol.R;	break;
			case S:	symbols[i] = DeviceController.Symbol.S;	break;
			case T:	symbols[i] = DeviceController.Symbol.T;	break;
			case U:	symbols[i] = DeviceController.Symbol.U;	break;
			case V:	symbols[i] = DeviceController.Symbol.V;	break;
			case W:	symbols[i] = DeviceController.Symbol.W;	break;
			case X:	symbols[i] = DeviceController.Symbol.X;	break;
			case Y:	symbols[i] = DeviceController.Symbol.Y;	break;
			case Z:	symbols[i] = DeviceController.Symbol.Z;	break;
			case RUPEE:	symbols[i] = DeviceController.Symbol.RUPEE;	break;
			case YEN:	symbols[i] = DeviceController.Symbol.YEN;	break;
			case POUND:	symbols[i] = DeviceController.Symbol.POUND;	break;
			case EURO:	symbols[i] = DeviceController.Symbol.EURO;	break;
			case WON:	symbols[i] = DeviceController.Symbol.WON;	break;
			case DIRHAM:	symbols[i] = DeviceController.Symbol.DIRHAM;	break;
			case RIYAL:	symbols[i] = DeviceController.Symbol.RIYAL;	break;
			case RIYAL_2:	symbols[i] = DeviceController.Symbol.RIYAL_2;	break;
			case DOLLAR:	symbols[i] = DeviceController.Symbol.DOLLAR;	break;
			case SPACE:	symbols[i] = DeviceController.Symbol.SPACE;	break;
			case SLASH_AND_DOT:	symbols[i] = DeviceController.Symbol.SLASH_AND_DOT;	break;
			case DOT:	symbols[i] = DeviceController.Symbol.DOT;	break;
			case YUAN:	symbols[i] = DeviceController.Symbol.YUAN;	break;
			case NEW_SHEKEL:	symbols[i] = DeviceController.Symbol.NEW_SHEKEL;	break;
			// A symbol with no case abandons the whole conversion and returns null, discarding the
			// elements already filled. A caller therefore gets either a complete array or null,
			// never an array with null gaps.
			default:
				return null;
			}
		}
		return symbols;
	}

	// Lazily built tables that map enum ordinals to switch case numbers.
	static int[] batteryLevelOrdinals;
	/**
	 * Each table field starts null and is set by its getter to an array indexed by that enum's
	 * ordinal(). Every number the getters assign is 1 or greater, so a slot holding 0 means the
	 * constant has no entry.
	 */
	static int[] cardEventOrdinals;
	static int[] deviceErrorOrdinals;
	static int[] displayMessageOrdinals;
	static int[] entryModeOrdinals;
	static int[] inputDeviceOrdinals;
	/**
	 * Indexed by BBDeviceController.CheckOption ordinals, not by a DeviceController enum.
	 */
	static int[] paymentEntryModeOrdinals;
	static int[] pinEntryOutcomeOrdinals;
	static int[] pinPromptStatusOrdinals;
	static int[] printerStatusOrdinals;
	/**
	 * Indexed by BBDeviceController.StartMode, like transactionTypeOrdinals with
	 * BBDeviceController.TransactionType. The remaining tables use DeviceController enums.
	 */
	static int[] startModeOrdinals;
	static int[] transactionResultOrdinals;
	static int[] transactionTypeOrdinals;

	/**
	 * Returns the cached table for DeviceController.EntryMode, building it on the first call. Slot
	 * X.ordinal() holds X's case number. For example, SWIPE_OR_INSERT maps to 1 and
	 * MANUAL_PAN_ENTRY to 8, and the eight entries use each number from 1 to 8 exactly once.
	 */
	static int[] getEntryModeOrdinals() {
		// The field is copied into a local first, so the null check and the return see the same
		// array even if another thread stores a table in between.
		int[] table = entryModeOrdinals;
		if (table != null) {
			return table;
		}
		// Sized by values().length, so every constant of the enum has a slot. A constant with no
		// line below keeps the default 0, which no entry uses, so 0 reads as no case.
		table = new int[DeviceController.EntryMode.values().length];
		// Each assignment sits in its own try. If the enum loaded at run time lacks this constant,
		// the JVM throws NoSuchFieldError on the reference. Catching it per line skips only that
		// entry, and the rest of the table is still filled.
		try { table[DeviceController.EntryMode.INSERT.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.INSERT_OR_TAP.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.MANUAL_PAN_ENTRY.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.SWIPE.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.SWIPE_OR_INSERT.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.SWIPE_OR_TAP.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.EntryMode.TAP.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		// Published only after every slot is written. There is no locking, so two threads making
		// the first call together may each build a table. Both tables hold the same numbers, and
		// the field keeps whichever one is stored last.
		entryModeOrdinals = table;
		// The cached array itself is returned, not a copy, so a caller that writes into it changes
		// the numbers every later caller sees.
		return table;
	}

	/**
	 * This table indexes BBDeviceController.CheckOption, not DeviceController.EntryMode. The
	 * same names get different numbers here: SWIPE is 1 here but 2 in the entry mode table, and
	 * INSERT is 2 here but 3 there. The two tables cannot stand in for each other.
	 */
	static int[] getPaymentEntryModeOrdinals() {
		int[] table = paymentEntryModeOrdinals;
		if (table != null) {
			return table;
		}
		// The length follows CheckOption's constant count, not EntryMode's, so an index taken from
		// an EntryMode ordinal does not fit this table.
		table = new int[BBDeviceController.CheckOption.values().length];
		try { table[BBDeviceController.CheckOption.INSERT.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.CheckOption.INSERT_OR_TAP.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.CheckOption.MANUAL_PAN_ENTRY.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.CheckOption.SWIPE.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		// INSERT_OR_TAP, SWIPE_OR_TAP, SWIPE_OR_INSERT_OR_TAP and MANUAL_PAN_ENTRY keep 6, 5, 7
		// and 8 in both tables. TAP (3 here, 4 there) and SWIPE_OR_INSERT (4 here, 1 there) do
		// not.
		try { table[BBDeviceController.CheckOption.SWIPE_OR_INSERT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.CheckOption.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.CheckOption.SWIPE_OR_TAP.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.CheckOption.TAP.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		paymentEntryModeOrdinals = table;
		return table;
	}

	/**
	 * Builds the BBDeviceController.TransactionType table with the same lazy fill, per-constant
	 * NoSuchFieldError skip and shared cached array as the entry mode table. Its nine constants
	 * take 1 to 9 once each; for example, GOODS is 1, REFUND 7 and REVERSAL 9.
	 */
	static int[] getTransactionTypeOrdinals() {
		int[] table = transactionTypeOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[BBDeviceController.TransactionType.values().length];
		try { table[BBDeviceController.TransactionType.CASHBACK.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.GOODS.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.INQUIRY.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.PAYMENT.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.REFUND.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.REVERSAL.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.SERVICES.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.TRANSFER.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.TransactionType.VOID.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		transactionTypeOrdinals = table;
		return table;
	}

	/**
	 * Only two StartMode constants are numbered: START is 1 and START_WITH_FORCE_ONLINE is 2. Any
	 * other constant the enum may hold reads 0.
	 */
	static int[] getStartModeOrdinals() {
		int[] table = startModeOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[BBDeviceController.StartMode.values().length];
		try { table[BBDeviceController.StartMode.START.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[BBDeviceController.StartMode.START_WITH_FORCE_ONLINE.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		startModeOrdinals = table;
		return table;
	}

	/**
	 * Nine DeviceController.CardEvent constants take 1 to 9 once each, with NO_CARD as 1 and
	 * MANUAL_PAN_ENTRY as 9. A lookup for NOT_ICC reads table[NOT_ICC.ordinal()] and gets 3.
	 */
	static int[] getCardEventOrdinals() {
		int[] table = cardEventOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.CardEvent.values().length];
		try { table[DeviceController.CardEvent.BAD_SWIPE.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.INSERTED_CARD.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.MAG_HEAD_FAIL.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.MANUAL_PAN_ENTRY.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.MSR.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.NOT_ICC.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.NO_CARD.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.TAP_CARD_DETECTED.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.CardEvent.USE_ICC_CARD.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		cardEventOrdinals = table;
		return table;
	}

	/**
	 * Covers nineteen DeviceController.TransactionResult constants, numbered 1 to 19 with each
	 * number used once. CANCELED (18), CANCELED_OR_TIMEOUT (4) and TIMEOUT (19) are separate
	 * entries, so code keyed on these numbers must handle the three apart.
	 */
	static int[] getTransactionResultOrdinals() {
		int[] table = transactionResultOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.TransactionResult.values().length];
		try { table[DeviceController.TransactionResult.APPLICATION_BLOCKED.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.APPROVED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CANCELED.ordinal()] = 18; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CANCELED_OR_TIMEOUT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CAPK_FAIL.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CARD_BLOCKED.ordinal()] = 11; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CARD_NOT_SUPPORTED.ordinal()] = 12; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CARD_SCHEME_NOT_MATCHED.ordinal()] = 17; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.CONDITION_NOT_SATISFIED.ordinal()] = 13; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.DECLINED.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.DEVICE_ERROR.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.ICC_CARD_REMOVED.ordinal()] = 10; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.INVALID_ICC_DATA.ordinal()] = 14; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.MISSING_MANDATORY_DATA.ordinal()] = 15; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.NOT_ICC.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.NO_EMV_APPS.ordinal()] = 16; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.SELECT_APP_FAIL.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.TERMINATED.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.TransactionResult.TIMEOUT.ordinal()] = 19; } catch (NoSuchFieldError e) { }
		transactionResultOrdinals = table;
		return table;
	}

	/**
	 * Six outcomes numbered 1 to 6 once each: ENTERED 1, BYPASS 2, CANCEL 3, TIMEOUT 4,
	 * WRONG_PIN_LENGTH 5 and INCORRECT_PIN 6.
	 */
	static int[] getPinEntryOutcomeOrdinals() {
		int[] table = pinEntryOutcomeOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.PinEntryOutcome.values().length];
		try { table[DeviceController.PinEntryOutcome.BYPASS.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinEntryOutcome.CANCEL.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinEntryOutcome.ENTERED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinEntryOutcome.INCORRECT_PIN.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinEntryOutcome.TIMEOUT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinEntryOutcome.WRONG_PIN_LENGTH.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		pinEntryOutcomeOrdinals = table;
		return table;
	}

	/**
	 * Five printer statuses numbered 1 to 5 once each, with SUCCESS as 1 and PRINTER_ERROR as 5.
	 */
	static int[] getPrinterStatusOrdinals() {
		int[] table = printerStatusOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.PrinterStatus.values().length];
		try { table[DeviceController.PrinterStatus.NO_PAPER_OR_COVER_OPENED.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PrinterStatus.OVERHEAT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PrinterStatus.PRINTER_ERROR.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PrinterStatus.SUCCESS.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PrinterStatus.WRONG_PRINTER_COMMAND.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		printerStatusOrdinals = table;
		return table;
	}

	/**
	 * Shared names get different numbers from the PIN entry outcome table. BYPASS is 5 here but 2
	 * there, TIMEOUT is 2 here but 4 there, and only ENTERED (1) and CANCEL (3) agree, so a number
	 * from one table must not be read against the other.
	 */
	static int[] getPinPromptStatusOrdinals() {
		int[] table = pinPromptStatusOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.PinPromptStatus.values().length];
		try { table[DeviceController.PinPromptStatus.BYPASS.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinPromptStatus.CANCEL.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinPromptStatus.ENTERED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinPromptStatus.TIMEOUT.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.PinPromptStatus.WRONG_LENGTH.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		pinPromptStatusOrdinals = table;
		return table;
	}

	/**
	 * The largest table: thirty-three DeviceController.DisplayMessage constants take 1 to 33, each
	 * once. Entries are listed alphabetically, not by number; for example, APPLICATION_EXPIRED is
	 * 27 and CARD_REMOVED, the highest, is 33. A new message needs an unused number, since a
	 * repeat would make two messages indistinguishable.
	 */
	static int[] getDisplayMessageOrdinals() {
		int[] table = displayMessageOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.DisplayMessage.values().length];
		try { table[DeviceController.DisplayMessage.APPLICATION_EXPIRED.ordinal()] = 27; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.APPROVED.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.APPROVED_PLEASE_SIGN.ordinal()] = 20; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.AUTHORISING.ordinal()] = 22; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.CALL_YOUR_BANK.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.CARD_INSERTED.ordinal()] = 32; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.CARD_REMOVED.ordinal()] = 33; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.DECLINED.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.ENTER_AMOUNT.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.ENTER_PIN.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.FINAL_CONFIRM.ordinal()] = 28; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.INCORRECT_PIN.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.INSERT_CARD.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.INSERT_OR_SWIPE_CARD.ordinal()] = 24; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal()] = 23; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.LAST_PIN_TRY.ordinal()] = 17; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.MULTIPLE_CARDS_DETECTED.ordinal()] = 25; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.NOT_ACCEPTED.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.NOT_ICC_CARD.ordinal()] = 31; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.PIN_OK.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.PIN_TRY_LIMIT_EXCEEDED.ordinal()] = 30; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.PLEASE_WAIT.ordinal()] = 10; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.PRESENT_CARD.ordinal()] = 18; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.PRESENT_CARD_AGAIN.ordinal()] = 21; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.PROCESSING.ordinal()] = 16; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 14; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.REMOVE_CARD.ordinal()] = 11; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.SELECT_ACCOUNT.ordinal()] = 19; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.SHOW_THANK_YOU.ordinal()] = 29; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.TIMEOUT.ordinal()] = 26; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.TRANSACTION_TERMINATED.ordinal()] = 15; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.TRY_AGAIN.ordinal()] = 13; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DisplayMessage.USE_MAG_STRIPE.ordinal()] = 12; } catch (NoSuchFieldError e) { }
		displayMessageOrdinals = table;
		return table;
	}

	/**
	 * Only LOW (1) and CRITICALLY_LOW (2) are numbered, so any other BatteryLevel constant reads
	 * 0.
	 */
	static int[] getBatteryLevelOrdinals() {
		int[] table = batteryLevelOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.BatteryLevel.values().length];
		try { table[DeviceController.BatteryLevel.CRITICALLY_LOW.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.BatteryLevel.LOW.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		batteryLevelOrdinals = table;
		return table;
	}

	/**
	 * Twenty-three DeviceController.DeviceError constants take 1 to 23 once each. UNKNOWN is 1,
	 * TIMEOUT is 3 and HARDWARE_NOT_SUPPORTED, the highest, is 23.
	 */
	static int[] getDeviceErrorOrdinals() {
		int[] table = deviceErrorOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.DeviceError.values().length];
		try { table[DeviceController.DeviceError.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 22; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.BTV4_NOT_SUPPORTED.ordinal()] = 16; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.CASHBACK_NOT_SUPPORTED.ordinal()] = 8; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.CHANNEL_BUFFER_FULL.ordinal()] = 21; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.CMD_NOT_AVAILABLE.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.COMM_ERROR.ordinal()] = 10; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.COMM_LINK_UNINITIALIZED.ordinal()] = 15; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.CRC_ERROR.ordinal()] = 9; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.DEVICE_BUSY.ordinal()] = 4; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.FAIL_TO_START_AUDIO.ordinal()] = 13; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.FAIL_TO_START_BT.ordinal()] = 11; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.FAIL_TO_START_SERIAL.ordinal()] = 17; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.HARDWARE_NOT_SUPPORTED.ordinal()] = 23; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.INPUT_INVALID.ordinal()] = 7; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.INPUT_INVALID_FORMAT.ordinal()] = 6; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.INPUT_OUT_OF_RANGE.ordinal()] = 5; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.INVALID_FUNCTION_IN_CURRENT_CONNECTION_MODE.ordinal()] = 14; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.TIMEOUT.ordinal()] = 3; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.UNKNOWN.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.USB_DEVICE_NOT_FOUND.ordinal()] = 18; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 19; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.USB_NOT_SUPPORTED.ordinal()] = 20; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.DeviceError.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12; } catch (NoSuchFieldError e) { }
		deviceErrorOrdinals = table;
		return table;
	}

	/**
	 * Two constants are numbered: PHONE is 1 and KEYPAD is 2. Any other InputDevice constant the
	 * enum may hold reads 0.
	 */
	static int[] getInputDeviceOrdinals() {
		int[] table = inputDeviceOrdinals;
		if (table != null) {
			return table;
		}
		table = new int[DeviceController.InputDevice.values().length];
		try { table[DeviceController.InputDevice.KEYPAD.ordinal()] = 2; } catch (NoSuchFieldError e) { }
		try { table[DeviceController.InputDevice.PHONE.ordinal()] = 1; } catch (NoSuchFieldError e) { }
		inputDeviceOrdinals = table;
		return table;
	}
}
