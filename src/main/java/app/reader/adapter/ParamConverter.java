package app.reader.adapter;

import com.bbpos.bbdevice001.BBDeviceController;
import com.bbpos.bbdevice001.RecordList;

import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Converters between the facade's types (EmvSwipeController2) and the reader controller's
 * (BBDeviceController). Constants of the same name are matched by name.
 */
abstract class ParamConverter {
    /**
     * Fraction digits of the currencies (ISO 4217 numeric code, padded to four digits). The
     * amount checks accept only currencies listed here.
     */
    protected static final Hashtable currencyDigits = new Hashtable();

    static {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() > 0 && currency.getDefaultFractionDigits() >= 0) {
                currencyDigits.put(String.format(Locale.ENGLISH, "%04d", currency.getNumericCode()), currency.getDefaultFractionDigits());
            }
        }
    }

    private static <T extends Enum<T>> T byName(Class<T> type, Enum value) {
        if (value == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, value.name());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    protected static EmvSwipeController2.CardEntryMode convertWaitingState(BBDeviceController.CheckOption option) {
        return byName(EmvSwipeController2.CardEntryMode.class, option);
    }

    protected static EmvSwipeController2.CardDetectionState convertNfcType(BBDeviceController.NfcDetectionStatus status) {
        return byName(EmvSwipeController2.CardDetectionState.class, status);
    }

    protected static EmvSwipeController2.SessionError convertSessionErrorType(BBDeviceController.SessionError error) {
        if (error == null) {
            return null;
        }
        switch (error) {
            case SessionError_InvalidVendorToken:
                return EmvSwipeController2.SessionError.INVALID_VENDOR_TOKEN;
            case SessionError_FirmwareNotSupported:
                return EmvSwipeController2.SessionError.FIRMWARE_NOT_SUPPORTED;
            default:
                return null;
        }
    }

    protected static EmvSwipeController2.TlvResult convertTerminalSetting(BBDeviceController.TagStatus status) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case INVALID_LENGTH:
                return EmvSwipeController2.TlvResult.LENGTH_INCORRECT;
            case INVALID_TLV_FORMAT:
                return EmvSwipeController2.TlvResult.TLV_INCORRECT;
            case BOOTLOADER_NOT_SUPPORTED:
                return EmvSwipeController2.TlvResult.BOOTLOADER_NOT_SUPPORT;
            default:
                return byName(EmvSwipeController2.TlvResult.class, status);
        }
    }

    protected static EmvSwipeController2.VasResult convertResultType(BBDeviceController.VasResult result) {
        return byName(EmvSwipeController2.VasResult.class, result);
    }

    /**
     * The same table with every reader tag status turned into the facade's result.
     */
    protected static Hashtable convertAidUpdate(Hashtable statuses) {
        if (statuses == null) {
            return null;
        }
        Hashtable converted = new Hashtable();
        for (Enumeration keys = statuses.keys(); keys.hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = statuses.get(key);
            converted.put(key, value instanceof BBDeviceController.TagStatus ? convertTerminalSetting((BBDeviceController.TagStatus) value) : value);
        }
        return converted;
    }

    protected static Hashtable convertAidRead(Hashtable settings) {
        return convertAidUpdate(settings);
    }

    protected static DeviceConfig convertCapkDetail(RecordList.Record record) {
        if (record == null) {
            return null;
        }
        DeviceConfig config = new DeviceConfig();
        config.value1 = record.id;
        config.value2 = record.rid;
        config.value3 = record.index;
        config.value4 = record.modulus;
        config.value5 = record.exponent;
        config.value6 = record.checksum;
        config.value7 = record.location;
        return config;
    }

    protected static BBDeviceController.CheckOption toCheckCardMode(EmvSwipeController2.CardEntryMode mode) {
        return byName(BBDeviceController.CheckOption.class, mode);
    }

    protected static BBDeviceController.TransactionType toDeviceTransactionType(EmvSwipeController2.TransactionType type) {
        return byName(BBDeviceController.TransactionType.class, type);
    }

    protected static BBDeviceController.EmvOption toEmvOption(EmvSwipeController2.StartMode mode) {
        return byName(BBDeviceController.EmvOption.class, mode);
    }

    protected static BBDeviceController.EncryptionMethod toEncryptionMethod(EmvSwipeController2.EncryptionMode mode) {
        return byName(BBDeviceController.EncryptionMethod.class, mode);
    }

    protected static BBDeviceController.EncryptionKeySource toKeySource(EmvSwipeController2.KeyGenerationMode mode) {
        return byName(BBDeviceController.EncryptionKeySource.class, mode);
    }

    protected static BBDeviceController.EncryptionPaddingMethod toPaddingMethod(EmvSwipeController2.PaddingMode mode) {
        return byName(BBDeviceController.EncryptionPaddingMethod.class, mode);
    }

    protected static BBDeviceController.EncryptionKeyUsage toKeyUsage(EmvSwipeController2.KeyType type) {
        return byName(BBDeviceController.EncryptionKeyUsage.class, type);
    }

    /**
     * Text or a number as text; null stays null, any other type is rejected.
     */
    protected static String toStringValue(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Number) {
            return value.toString();
        }
        throw new IllegalArgumentException("not a text value: " + value);
    }

    protected static String toAmountString(Object value) {
        return toStringValue(value);
    }

    /**
     * A terminal time as yyMMddHHmmss; a Date is formatted, text is taken as it is.
     */
    protected static String toDateString(Object value) {
        if (value instanceof Date) {
            return new SimpleDateFormat("yyMMddHHmmss", Locale.US).format((Date) value);
        }
        return toStringValue(value);
    }

    protected static EmvSwipeController2.TransactionType toTransactionType(Object value) {
        if (value == null || value instanceof EmvSwipeController2.TransactionType) {
            return (EmvSwipeController2.TransactionType) value;
        }
        return EmvSwipeController2.TransactionType.valueOf(value.toString());
    }
}
