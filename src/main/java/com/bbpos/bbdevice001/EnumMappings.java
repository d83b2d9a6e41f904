/*
 * Converts between the device controller's types and the EmvSwipeController2 facade's types. It
 * copies reader settings, builds lookup arrays that turn an enum ordinal into a switch case
 * number, and maps individual enum constants across. Each converter returns null for null input.
 * The constant converters also return null for any constant they do not list.
 */
package com.bbpos.bbdevice001;

import app.reader.adapter.DeviceConfig;
import app.reader.adapter.EmvSwipeController2;
import settings.ReaderConfig;

abstract class EnumMappings {
  /**
   * Builds a new ReaderConfig on each call by copying value1 through value7 one field at a time.
   * Any other ReaderConfig fields keep whatever the constructor gives them.
   */
  protected static ReaderConfig copyInfo(DeviceConfig src) {
    if (src == null)
      return null;

    ReaderConfig info = new ReaderConfig();
    info.value1 = src.value1;
    info.value2 = src.value2;
    info.value3 = src.value3;
    info.value4 = src.value4;
    info.value5 = src.value5;
    info.value6 = src.value6;
    info.value7 = src.value7;

    return info;
  }

  /**
   * Case numbers of the EMV start options for the switch in CommandQueue.startEmvTransaction:
   * 1 START, 2 START_WITH_FORCE_ONLINE, 0 for any other.
   */
  protected static int[] startModeIndexes() {
    // The array is sized to every EmvOption constant, so any ordinal is a valid index. Options not
    // set here keep Java's default 0, meaning no case.
    int[] indexes = new int[BBDeviceController.EmvOption.values().length];
    indexes[BBDeviceController.EmvOption.START.ordinal()] = 1;
    indexes[BBDeviceController.EmvOption.START_WITH_FORCE_ONLINE.ordinal()] = 2;
    return indexes;
  }

  /**
   * Case numbers of the transaction types for the same switch: GOODS 1, SERVICES 2, CASHBACK 3,
   * INQUIRY 4, TRANSFER 5, PAYMENT 6, REFUND 7, 0 for the types the external controller lacks.
   */
  protected static int[] transactionTypeIndexes() {
    int[] indexes = new int[BBDeviceController.TransactionType.values().length];
    // A constant's place in this list sets its case number. For example, REFUND sits at index 6,
    // so its ordinal slot gets 7.
    BBDeviceController.TransactionType[] order = { BBDeviceController.TransactionType.GOODS,
        BBDeviceController.TransactionType.SERVICES, BBDeviceController.TransactionType.CASHBACK,
        BBDeviceController.TransactionType.INQUIRY, BBDeviceController.TransactionType.TRANSFER,
        BBDeviceController.TransactionType.PAYMENT, BBDeviceController.TransactionType.REFUND };
    for (int i = 0; i < order.length; i++) {
      indexes[order[i].ordinal()] = i + 1;
    }
    return indexes;
  }

  /**
   * Case numbers for TransactionEventForwarder's switches over the facade's enums: each constant's
   * case is its position plus one, 0 (no case) for none.
   */
  protected static int[] getEntryModeMap() {
    // Example: a facade enum with three constants yields {1, 2, 3}, so the constant with ordinal 2
    // maps to case 3.
    return caseNumbers(EmvSwipeController2.CardEntryMode.values().length);
  }

  /**
   * Like getEntryModeMap, these getters number cases by declaration order. Reordering or inserting
   * constants in the facade enums shifts every later case number, so the switches that use them
   * must be kept in step.
   */
  protected static int[] getCardDetectionMap() {
    return caseNumbers(EmvSwipeController2.CardDetectionResult.values().length);
  }

  protected static int[] getTransactionStatusMap() {
    return caseNumbers(EmvSwipeController2.TransactionResult.values().length);
  }

  protected static int[] getErrorCodeMap() {
    return caseNumbers(EmvSwipeController2.ErrorCode.values().length);
  }

  protected static int[] getDisplayMessageMap() {
    return caseNumbers(EmvSwipeController2.DisplayMessage.values().length);
  }

  protected static int[] getBatteryLevelMap() {
    return caseNumbers(EmvSwipeController2.BatteryLevel.values().length);
  }

  /**
   * Unlike the hand-built arrays above, no slot is left at 0, so every constant gets a case. A
   * count of 0 returns an empty array.
   */
  private static int[] caseNumbers(int count) {
    int[] cases = new int[count];
    for (int i = 0; i < count; i++) {
      cases[i] = i + 1;
    }
    return cases;
  }

  protected static BBDeviceController.TagStatus toTagStatus(EmvSwipeController2.TlvResult tlvResult) {
    BBDeviceController.TagStatus tagStatus = null;
    if (tlvResult == null)
      return null;

    // Most results map to the TagStatus constant of the same name. Three are renamed:
    // LENGTH_INCORRECT becomes INVALID_LENGTH, TLV_INCORRECT becomes INVALID_TLV_FORMAT, and
    // BOOTLOADER_NOT_SUPPORT becomes BOOTLOADER_NOT_SUPPORTED. Any unlisted result reaches default
    // and leaves tagStatus null.
    switch (tlvResult) {
      case SUCCESS: {
        tagStatus = BBDeviceController.TagStatus.SUCCESS;
        break;
      }
      case TAG_NOT_FOUND: {
        tagStatus = BBDeviceController.TagStatus.TAG_NOT_FOUND;
        break;
      }
      case LENGTH_INCORRECT: {
        tagStatus = BBDeviceController.TagStatus.INVALID_LENGTH;
        break;
      }
      case TLV_INCORRECT: {
        tagStatus = BBDeviceController.TagStatus.INVALID_TLV_FORMAT;
        break;
      }
      case BOOTLOADER_NOT_SUPPORT: {
        tagStatus = BBDeviceController.TagStatus.BOOTLOADER_NOT_SUPPORTED;
        break;
      }
      case TAG_NOT_ALLOWED_TO_ACCESS: {
        tagStatus = BBDeviceController.TagStatus.TAG_NOT_ALLOWED_TO_ACCESS;
        break;
      }
      case USER_DEFINED_DATA_NOT_ENALBLED: {
        tagStatus = BBDeviceController.TagStatus.USER_DEFINED_DATA_NOT_ENALBLED;
        break;
      }
      case TAG_NOT_WRITTEN_CORRECTLY: {
        tagStatus = BBDeviceController.TagStatus.TAG_NOT_WRITTEN_CORRECTLY;
        break;
      }
      case INVALID_VALUE: {
        tagStatus = BBDeviceController.TagStatus.INVALID_VALUE;
        break;
      }
      default:
        break;
    }

    return tagStatus;
  }

  protected static EmvSwipeController2.CardEntryMode toSwipeMode(BBDeviceController.CheckOption option) {
    EmvSwipeController2.CardEntryMode retVal = null;

    if (option == null)
      return null;

    // The eight listed options each map to the CardEntryMode constant of the same name. Any other
    // CheckOption falls through to default and returns null, so callers cannot tell an unmapped
    // option from a null argument by the result alone.
    switch (option) {
      case SWIPE: {
        retVal = EmvSwipeController2.CardEntryMode.SWIPE;
        break;
      }
      case INSERT: {
        retVal = EmvSwipeController2.CardEntryMode.INSERT;
        break;
      }
      case TAP: {
        retVal = EmvSwipeController2.CardEntryMode.TAP;
        break;
      }
      case SWIPE_OR_INSERT: {
        retVal = EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT;
        break;
      }
      case SWIPE_OR_TAP: {
        retVal = EmvSwipeController2.CardEntryMode.SWIPE_OR_TAP;
        break;
      }
      case INSERT_OR_TAP: {
        retVal = EmvSwipeController2.CardEntryMode.INSERT_OR_TAP;
        break;
      }
      case SWIPE_OR_INSERT_OR_TAP: {
        retVal = EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
        break;
      }
      case MANUAL_PAN_ENTRY: {
        retVal = EmvSwipeController2.CardEntryMode.MANUAL_PAN_ENTRY;
        break;
      }
      default: {
        break;
      }
    }

    return retVal;
  }
}
