/*
 * Translates values between the device bridge's PaymentController enums and ResponsePacket's
 * enums, one static switch per conversion. Card read status and TLV result codes go from the
 * controller to the packet, while arrays of display characters go from the packet back to the
 * controller. Constants are paired by explicit case labels rather than by ordinal or name, so the
 * two enums may be declared in any order. A null input yields null, and so does a constant with no
 * case. The methods share no state and may be called in any order.
 */
package com.bbpos.comm;

import device.bridge.PaymentController;

/** Converts between the payment controller's enums and the response packet's enums. */
abstract class EnumOrdinalMaps {

	/**
	 * Returns the packet's card read result for a controller card status; most pairs keep the same
	 * name, but NONE becomes NO_CARD.
	 */
	protected static ResponsePacket.CardReadResult mapCardStatus(PaymentController.CardStatus status) {
		if (status == null)
			return null;

		// Starting at null means a status with no case falls through default and returns null. A
		// constant added to CardStatus needs its own case here, or callers will get null for it.
		ResponsePacket.CardReadResult result = null;
		switch (status) {
		case NONE:
			result = ResponsePacket.CardReadResult.NO_CARD;
			break;
		case ICC:
			result = ResponsePacket.CardReadResult.ICC;
			break;
		case NOT_ICC:
			result = ResponsePacket.CardReadResult.NOT_ICC;
			break;
		case BAD_SWIPE:
			result = ResponsePacket.CardReadResult.BAD_SWIPE;
			break;
		case MCR:
			result = ResponsePacket.CardReadResult.MCR;
			break;
		case MAG_HEAD_FAIL:
			result = ResponsePacket.CardReadResult.MAG_HEAD_FAIL;
			break;
		case USE_ICC_CARD:
			result = ResponsePacket.CardReadResult.USE_ICC_CARD;
			break;
		case TAP_CARD_DETECTED:
			result = ResponsePacket.CardReadResult.TAP_CARD_DETECTED;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Pairs controller TLV codes with packet tag statuses by meaning. For example,
	 * LENGTH_INCORRECT becomes INVALID_LENGTH and TLV_INCORRECT becomes INVALID_TLV_FORMAT, so the
	 * names cannot be matched textually.
	 */
	protected static ResponsePacket.TagStatus mapTlvStatus(PaymentController.TlvResultCode code) {
		if (code == null)
			return null;

		// A code with no case leaves this null, and that null is what gets returned.
		ResponsePacket.TagStatus result = null;
		switch (code) {
		case SUCCESS:
			result = ResponsePacket.TagStatus.SUCCESS;
			break;
		case TAG_NOT_FOUND:
			result = ResponsePacket.TagStatus.TAG_NOT_FOUND;
			break;
		case LENGTH_INCORRECT:
			result = ResponsePacket.TagStatus.INVALID_LENGTH;
			break;
		case TLV_INCORRECT:
			result = ResponsePacket.TagStatus.INVALID_TLV_FORMAT;
			break;
		case BOOTLOADER_NOT_SUPPORT:
			result = ResponsePacket.TagStatus.BOOTLOADER_NOT_SUPPORTED;
			break;
		case TAG_NOT_ALLOWED_TO_ACCESS:
			result = ResponsePacket.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
			break;
		case USER_DEFINED_DATA_NOT_ENALBLED:
			result = ResponsePacket.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
			break;
		case TAG_NOT_WRITTEN_CORRECTLY:
			result = ResponsePacket.TagStatus.TAG_NOT_WRITTEN_CORRECTLY;
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * Runs the opposite way from the other two methods, from packet character codes to controller
	 * outputs. Each output index holds the translation of the input at the same index, so an input
	 * of [A, SPACE, EURO] gives [A, SPACE, EURO] in the controller's type.
	 */
	protected static PaymentController.CharacterOutput[] mapCharacters(ResponsePacket.CharCode[] chars) {
		if (chars == null)
			return null;

		// Sized from the input so that indices line up one to one; an empty input gives an empty
		// array.
		PaymentController.CharacterOutput[] outputs = new PaymentController.CharacterOutput[chars.length];
		for (int i = 0; i < chars.length; i++) {
			// A null element in the array makes this switch throw NullPointerException, since Java
			// cannot switch on a null enum.
			switch (chars[i]) {
			case A:
				outputs[i] = PaymentController.CharacterOutput.A;
				break;
			case B:
				outputs[i] = PaymentController.CharacterOutput.B;
				break;
			case C:
				outputs[i] = PaymentController.CharacterOutput.C;
				break;
			case D:
				outputs[i] = PaymentController.CharacterOutput.D;
				break;
			case E:
				outputs[i] = PaymentController.CharacterOutput.E;
				break;
			case F:
				outputs[i] = PaymentController.CharacterOutput.F;
				break;
			case G:
				outputs[i] = PaymentController.CharacterOutput.G;
				break;
			case H:
				outputs[i] = PaymentController.CharacterOutput.H;
				break;
			case I:
				outputs[i] = PaymentController.CharacterOutput.I;
				break;
			case J:
				outputs[i] = PaymentController.CharacterOutput.J;
				break;
			case K:
				outputs[i] = PaymentController.CharacterOutput.K;
				break;
			case L:
				outputs[i] = PaymentController.CharacterOutput.L;
				break;
			case M:
				outputs[i] = PaymentController.CharacterOutput.M;
				break;
			case N:
				outputs[i] = PaymentController.CharacterOutput.N;
				break;
			case O:
				outputs[i] = PaymentController.CharacterOutput.O;
				break;
			case P:
				outputs[i] = PaymentController.CharacterOutput.P;
				break;
			case Q:
				outputs[i] = PaymentController.CharacterOutput.Q;
				break;
			case R:
				outputs[i] = PaymentController.CharacterOutput.R;
				break;
			case S:
				outputs[i] = PaymentController.CharacterOutput.S;
				break;
			case T:
				outputs[i] = PaymentController.CharacterOutput.T;
				break;
			case U:
				outputs[i] = PaymentController.CharacterOutput.U;
				break;
			case V:
				outputs[i] = PaymentController.CharacterOutput.V;
				break;
			case W:
				outputs[i] = PaymentController.CharacterOutput.W;
				break;
			case X:
				outputs[i] = PaymentController.CharacterOutput.X;
				break;
			case Y:
				outputs[i] = PaymentController.CharacterOutput.Y;
				break;
			case Z:
				outputs[i] = PaymentController.CharacterOutput.Z;
				break;
			case RUPEE:
				outputs[i] = PaymentController.CharacterOutput.RUPEE;
				break;
			case YEN:
				outputs[i] = PaymentController.CharacterOutput.YEN;
				break;
			case POUND:
				outputs[i] = PaymentController.CharacterOutput.POUND;
				break;
			case EURO:
				outputs[i] = PaymentController.CharacterOutput.EURO;
				break;
			case WON:
				outputs[i] = PaymentController.CharacterOutput.WON;
				break;
			case DIRHAM:
				outputs[i] = PaymentController.CharacterOutput.DIRHAM;
				break;
			case RIYAL:
				outputs[i] = PaymentController.CharacterOutput.RIYAL;
				break;
			case RIYAL_2:
				outputs[i] = PaymentController.CharacterOutput.RIYAL_2;
				break;
			case DOLLAR:
				outputs[i] = PaymentController.CharacterOutput.DOLLAR;
				break;
			case SPACE:
				outputs[i] = PaymentController.CharacterOutput.SPACE;
				break;
			case SLASH_AND_DOT:
				outputs[i] = PaymentController.CharacterOutput.SLASH_AND_DOT;
				break;
			case DOT:
				outputs[i] = PaymentController.CharacterOutput.DOT;
				break;
			case YUAN:
				outputs[i] = PaymentController.CharacterOutput.YUAN;
				break;
			// One unmatched code discards the whole translation, so callers get null instead of a
			// partly filled array.
			default:
				return null;
			}
		}

		// This is reached only when every element matched a case, so no slot is left null.
		return outputs;
	}

}
