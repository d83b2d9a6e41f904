/*
 * Static helpers translate between the card-reader adapter's types (EmvSwipeController2 enums,
 * DeviceConfig) and the matching ReaderEvents types, one value or one settings object at a time.
 * The two Hashtable converters walk the keys of a result table and pass each TLV status through
 * toReadResult, so the enum switch there is what decides the output values of both. No state is
 * kept between calls, and the methods can be called in any order.
 */
package app.payment4;

import app.reader.adapter.DeviceConfig;
import app.reader.adapter.EmvSwipeController2;
import java.util.Arrays;
import java.util.Hashtable;

abstract class PaymentMapper {

    /**
     * Builds a new table, leaving the input untouched; entries whose value is neither a String nor
     * a TlvResult are left out, so a table holding only such values gives an empty result.
     */
    protected static Hashtable convertMixedMap(Hashtable results) {
        Hashtable m = new Hashtable();
        Object[] tempArr = results.keySet().toArray();
        // Arrays.sort needs keys that are mutually Comparable; mixed key types make it throw
        // ClassCastException before anything is copied.
        Arrays.sort(tempArr);
        for(Object key: tempArr){
            if(results.get(key) instanceof String){
                m.put((String)key, (String)results.get(key));
            }
            else if(results.get(key) instanceof EmvSwipeController2.TlvResult){
                // Hashtable rejects null values, so a TlvResult constant that toReadResult does
                // not map makes this put throw NullPointerException.
                m.put((String)key, toReadResult((EmvSwipeController2.TlvResult)results.get(key)));
            }
        }
        return m;
    }

    /**
     * Unlike convertMixedMap, every value is cast to TlvResult, so a String value here throws
     * ClassCastException instead of being skipped.
     */
    protected static Hashtable convertResults(Hashtable results){
        Hashtable m = new Hashtable();
        Object[] tempArr = results.keySet().toArray();
        Arrays.sort(tempArr);
        for(Object o: tempArr) { m.put((String)o, toReadResult((EmvSwipeController2.TlvResult)results.get(o))); }
        return m;
    }

    protected static EmvSwipeController2.CardEntryMode toPaymentEntryMode(ReaderEvents.EntryMode entryMode){
        EmvSwipeController2.CardEntryMode ret = null;
        // Switching on a null enum throws NullPointerException, so null input returns null before
        // the switch.
        if(entryMode==null) return ret;
        switch (entryMode){
            case SWIPE_OR_INSERT:
                ret =  EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT;
                break;
            case SWIPE: ret =  EmvSwipeController2.CardEntryMode.SWIPE; break;
            case INSERT: ret =  EmvSwipeController2.CardEntryMode.INSERT; break;
            case TAP: ret =  EmvSwipeController2.CardEntryMode.TAP; break;
            case SWIPE_OR_TAP: ret =  EmvSwipeController2.CardEntryMode.SWIPE_OR_TAP; break;
            case INSERT_OR_TAP: ret =  EmvSwipeController2.CardEntryMode.INSERT_OR_TAP; break;
            case SWIPE_OR_INSERT_OR_TAP: ret =  EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT_OR_TAP; break;
            case MANUAL_PAN_ENTRY: ret =  EmvSwipeController2.CardEntryMode.MANUAL_PAN_ENTRY; break;
        }
        // Stays null for any constant not listed above, for example a value added to
        // ReaderEvents.EntryMode later.
        return ret;
    }

    /**
     * Maps by constant name, for example ReaderEvents.TransactionType.REFUND to
     * EmvSwipeController2.TransactionType.REFUND; null input or an unlisted constant gives null.
     */
    protected static EmvSwipeController2.TransactionType toTransactionCategory(ReaderEvents.TransactionType type){
        EmvSwipeController2.TransactionType ret = null;
        if(type==null) return ret;
        switch (type){
            case GOODS:
                ret =  EmvSwipeController2.TransactionType.GOODS;
                break;
            case SERVICES:
                ret =  EmvSwipeController2.TransactionType.SERVICES;
                break;
            case CASHBACK:
                ret =  EmvSwipeController2.TransactionType.CASHBACK;
                break;
            case INQUIRY:
                ret =  EmvSwipeController2.TransactionType.INQUIRY;
                break;
            case TRANSFER:
                ret = EmvSwipeController2.TransactionType.TRANSFER;
                break;
            case PAYMENT:
                ret = EmvSwipeController2.TransactionType.PAYMENT;
                break;
            case REFUND:
                ret = EmvSwipeController2.TransactionType.REFUND;
                break;
        }

        return ret;
    }

    protected static ReaderEvents.ReadResult toReadResult(EmvSwipeController2.TlvResult tlvResult){
        ReaderEvents.ReadResult ret = null;
        // This guard is why a null status gives null rather than a NullPointerException from the
        // switch.
        if(tlvResult==null) return ret;
        switch (tlvResult){
            case SUCCESS: ret =  ReaderEvents.ReadResult.SUCCESS; break;
            case TAG_NOT_FOUND: ret =  ReaderEvents.ReadResult.TAG_NOT_FOUND; break;
            case LENGTH_INCORRECT: ret =  ReaderEvents.ReadResult.LENGTH_INCORRECT; break;
            case TLV_INCORRECT: ret =  ReaderEvents.ReadResult.TLV_INCORRECT; break;
            case BOOTLOADER_NOT_SUPPORT: ret =  ReaderEvents.ReadResult.BOOTLOADER_NOT_SUPPORT; break;
            case TAG_NOT_ALLOWED_TO_ACCESS: ret =  ReaderEvents.ReadResult.TAG_NOT_ALLOWED_TO_ACCESS; break;
            case USER_DEFINED_DATA_NOT_ENALBLED: ret =  ReaderEvents.ReadResult.USER_DEFINED_DATA_NOT_ENALBLED; break;
            case TAG_NOT_WRITTEN_CORRECTLY: ret =  ReaderEvents.ReadResult.TAG_NOT_WRITTEN_CORRECTLY; break;
            case INVALID_VALUE: ret =  ReaderEvents.ReadResult.INVALID_VALUE; break;
        }
        return ret;
    }

    /**
     * Returns null for null config; otherwise a new ReaderEvents.DeviceSettings gets value1
     * through value7 assigned field by field from the config.
     */
    protected static ReaderEvents.DeviceSettings toDeviceSettings(DeviceConfig config){
        if(config==null) return null;
        ReaderEvents.DeviceSettings ret = new ReaderEvents.DeviceSettings();
        ret.value1 = config.value1;
        ret.value2 = config.value2;
        ret.value3 = config.value3;
        ret.value4 = config.value4;
        ret.value5 = config.value5;
        ret.value6 = config.value6;
        ret.value7 = config.value7;
        return ret;
    }
}
