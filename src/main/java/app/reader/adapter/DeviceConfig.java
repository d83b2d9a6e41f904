package app.reader.adapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A CA public key record as the facade reports it (value1..value7: id, RID, index, modulus,
 * exponent, checksum, location), and the TLV readers of the adapter layer.
 */
public class DeviceConfig {
    public String value1;
    public String value2;
    public String value3;
    public String value4;
    public String value5;
    public String value6;
    public String value7;

    /**
     * One TLV item, its three parts as hex text; value is null for an absent tag.
     */
    static final class Tag {
        final String name;
        final String length;
        final String value;

        Tag(String name, String length, String value) {
            this.name = name;
            this.length = length;
            this.value = value;
        }
    }

    /**
     * The items of a BER-TLV hex string in order (tags of several bytes when the first ends in
     * 1F, lengths with an 81/82 prefix), or null when it is not well-formed.
     */
    protected static List toTlvList(String hex) {
        List items = new ArrayList();
        try {
            int i = 0;
            while (i < hex.length()) {
                int start = i;
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if ((first & 0x1f) == 0x1f) {
                    int next;
                    do {
                        next = Integer.parseInt(hex.substring(i, i + 2), 16);
                        i += 2;
                    } while ((next & 0x80) != 0);
                }
                String name = hex.substring(start, i).toUpperCase();
                int lengthStart = i;
                int length = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                if (length > 0x80) {
                    int count = length & 0x7f;
                    length = Integer.parseInt(hex.substring(i, i + count * 2), 16);
                    i += count * 2;
                }
                if (i + length * 2 > hex.length()) {
                    return null;
                }
                items.add(new Tag(name, hex.substring(lengthStart, i), hex.substring(i, i + length * 2)));
                i += length * 2;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return items;
    }

    /**
     * The first item named tagName, or an item with a null value when there is none.
     */
    protected static Tag findTag(List items, String tagName) {
        if (items != null) {
            for (Object item : items) {
                if (((Tag) item).name.equalsIgnoreCase(tagName)) {
                    return (Tag) item;
                }
            }
        }
        return new Tag(tagName, null, null);
    }

    /**
     * The values of a TLV hex string by tag; the masked PAN (tag C4) is also given as "maskedPAN".
     * Empty for text that is not well-formed.
     */
    protected static Hashtable parseTlv(String tlv) {
        Hashtable table = new Hashtable();
        List items = toTlvList(tlv == null ? "" : tlv);
        if (items == null) {
            return table;
        }
        for (Object item : items) {
            table.put(((Tag) item).name, ((Tag) item).value);
        }
        if (table.containsKey("C4")) {
            table.put("maskedPAN", table.get("C4"));
        }
        return table;
    }

    public String toString() {
        return "{id=" + value1 + ", rid=" + value2 + ", index=" + value3 + ", modulus=" + value4
                + ", exponent=" + value5 + ", checksum=" + value6 + ", location=" + value7 + "}";
    }
}
