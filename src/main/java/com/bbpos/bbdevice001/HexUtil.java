package com.bbpos.bbdevice001;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Hex text and TLV encoding for the command bodies. Lengths are BER lengths (one byte up to 127,
 * else 81 / 82 and the length bytes).
 */
public abstract class HexUtil {

    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        if (bytes != null) {
            for (byte b : bytes) {
                sb.append(String.format("%02X", b & 0xff));
            }
        }
        return sb.toString();
    }

    /**
     * An Integer as the fewest whole bytes (at least one), a byte[] as it is.
     */
    protected static String toHex(Object value, Class type) {
        if (type == Integer.class) {
            String hex = Integer.toHexString((Integer) value).toUpperCase();
            return hex.length() % 2 == 0 ? hex : "0" + hex;
        }
        return toHex((byte[]) value);
    }

    protected static String encodeLength(int length) {
        if (length < 0x80) {
            return String.format("%02X", length);
        }
        if (length < 0x100) {
            return String.format("81%02X", length);
        }
        return String.format("82%04X", length);
    }

    protected static boolean isHexString(String s) {
        return s != null && s.length() % 2 == 0 && s.matches("[0-9A-Fa-f]*");
    }

    protected static String decodeHexText(String hex) {
        return new String(hexToBytes(hex));
    }

    protected static String xorHex(String a, String b) {
        byte[] x = hexToBytes(a);
        byte[] y = hexToBytes(b);
        for (int i = 0; i < x.length && i < y.length; i++) {
            x[i] ^= y[i];
        }
        return toHex(x);
    }

    /**
     * One tag with its value: hex text as it is, other text as its bytes, a number as the fewest
     * whole bytes, a boolean as 01 / 00, an enum constant as its position, bytes as hex. Null when
     * the value has none of these types.
     */
    protected static String encodeTlv(Object value, String tag) {
        String hex;
        if (value instanceof String) {
            String s = (String) value;
            hex = isHexString(s) ? s : toHex(s.getBytes());
        } else if (value instanceof Integer) {
            hex = toHex(value, Integer.class);
        } else if (value instanceof Boolean) {
            hex = ((Boolean) value) ? "01" : "00";
        } else if (value instanceof BBDeviceController.CheckOption) {
            // The reader's card-check mode codes (as CommandQueue reads them back from DF0E):
            // SWIPE 1 ... SWIPE_OR_INSERT_OR_TAP 7, MANUAL_PAN_ENTRY 9.
            int ordinal = ((Enum) value).ordinal();
            hex = String.format("%02X", value == BBDeviceController.CheckOption.MANUAL_PAN_ENTRY ? 9 : ordinal + 1);
        } else if (value instanceof Enum) {
            hex = String.format("%02X", ((Enum) value).ordinal());
        } else if (value instanceof byte[]) {
            hex = toHex((byte[]) value);
        } else {
            return null;
        }
        return tag + encodeLength(hex.length() / 2) + hex;
    }

    /**
     * Amount (9F02) and cashback (9F03) as 12 BCD digits in minor units, currency code (5F2A) and
     * transaction type (9C). A cashback above zero with a type other than CASHBACK sets flags[0]
     * to 1 and gives null; any value that cannot be read gives null.
     */
    protected static String encodeAmount(Object amount, Object cashbackAmount, Object currencyCode, Object transactionType,
            int[] flags) {
        try {
            String tlv = "";
            if (amount != null) {
                tlv += "9F02" + encodeLength(6) + toBcdAmount((String) amount, currencyCode);
            }
            if (cashbackAmount != null && !((String) cashbackAmount).equals("") && new BigDecimal((String) cashbackAmount).signum() != 0) {
                if (transactionType != BBDeviceController.TransactionType.CASHBACK) {
                    flags[0] = 1;
                    return null;
                }
                tlv += "9F03" + encodeLength(6) + toBcdAmount((String) cashbackAmount, currencyCode);
            }
            if (currencyCode != null) {
                String code = (String) currencyCode;
                if (!code.matches("[0-9]{1,4}")) {
                    return null;
                }
                tlv += "5F2A" + encodeLength(2) + String.format("%4s", code).replace(' ', '0');
            }
            if (transactionType != null) {
                tlv += "9C" + encodeLength(1) + transactionTypeCode((BBDeviceController.TransactionType) transactionType);
            }
            return tlv;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The amount in minor units of the currency (its ISO 4217 fraction digits, 2 when the code
     * is not known): "12" and "12.00" both give 000000001200 in pesos.
     */
    private static String toBcdAmount(String amount, Object currencyCode) {
        int fractionDigits = 2;
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currencyCode != null && currency.getNumericCode() == Integer.parseInt((String) currencyCode)) {
                fractionDigits = Math.max(0, currency.getDefaultFractionDigits());
            }
        }
        String digits = new BigDecimal(amount).movePointRight(fractionDigits).toBigIntegerExact().toString();
        if (!digits.matches("[0-9]{1,12}")) {
            throw new IllegalArgumentException(amount);
        }
        return String.format("%12s", digits).replace(' ', '0');
    }

    private static String transactionTypeCode(BBDeviceController.TransactionType type) {
        switch (type) {
            case CASHBACK:
                return "09";
            case REFUND:
                return "20";
            case INQUIRY:
                return "31";
            case TRANSFER:
                return "40";
            case PAYMENT:
                return "50";
            case VOID:
                return "02";
            case REVERSAL:
                return "03";
            default:
                return "00";
        }
    }

    /**
     * The four encryption settings in one DF1F value, a byte each, FF for a setting not given.
     */
    protected static String encodeEncryptionParameters(Object method, Object keySource, Object padding, Object macLength) {
        String hex = "";
        for (Object setting : new Object[] { method, keySource, padding, macLength }) {
            if (setting == null) {
                hex += "FF";
            } else if (setting instanceof Enum) {
                hex += String.format("%02X", ((Enum) setting).ordinal());
            } else if (setting instanceof Integer) {
                hex += String.format("%02X", (Integer) setting);
            } else {
                return null;
            }
        }
        return "DF1F" + encodeLength(hex.length() / 2) + hex;
    }

    /**
     * The encrypted working key (DF1B) and, when given, its check value (DF1A).
     */
    protected static String encodeWorkingKey(Object workingKey, Object kcv) {
        String tlv = encodeTlv(workingKey, "DF1B");
        if (tlv == null || kcv == null) {
            return tlv;
        }
        String kcvTlv = encodeTlv(kcv, "DF1A");
        return kcvTlv == null ? null : tlv + kcvTlv;
    }

    /**
     * AID settings are reported under their tag in upper case.
     */
    protected static String toAidKey(String tag) {
        return tag.toUpperCase();
    }

    /**
     * Every item but the result tag DE, each as tag + length + value.
     */
    protected static String[] toTagList(List items) {
        List<String> out = new ArrayList<>();
        for (Object item : items) {
            TlvTag tag = (TlvTag) item;
            if (!tag.name.equalsIgnoreCase("DE")) {
                out.add(tag.name + tag.length + tag.value);
            }
        }
        return out.toArray(new String[0]);
    }

    /**
     * One record per RID tag (9F06), filled from the tags that follow it up to the next one.
     */
    protected static List toRecordList(List items) {
        List records = new ArrayList();
        RecordList.Record record = null;
        for (Object item : items) {
            TlvTag tag = (TlvTag) item;
            if (tag.name.equals("9F06")) {
                record = new RecordList.Record();
                record.rid = tag.value;
                records.add(record);
            } else if (record != null) {
                record.put(tag.name, tag.value);
            }
        }
        return records;
    }
}
