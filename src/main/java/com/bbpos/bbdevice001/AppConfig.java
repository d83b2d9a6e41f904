package com.bbpos.bbdevice001;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the TLV body of a frame: BER tags (a first byte ending in 1F takes further bytes while
 * bit 8 is set), BER lengths (81 / 82 prefixes for long ones).
 */
public abstract class AppConfig {

    /**
     * The items in order, or null when the hex is not a well-formed TLV list.
     */
    public static List toTlvList(String hex) {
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
                String lengthHex = hex.substring(lengthStart, i);
                if (i + length * 2 > hex.length()) {
                    return null;
                }
                items.add(new TlvTag(name, lengthHex, hex.substring(i, i + length * 2)));
                i += length * 2;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return items;
    }

    /**
     * The first item named tagName; an item with a null value when there is none.
     */
    public static TlvTag findTag(List items, String tagName) {
        if (items != null) {
            for (Object item : items) {
                if (((TlvTag) item).name.equalsIgnoreCase(tagName)) {
                    return (TlvTag) item;
                }
            }
        }
        return new TlvTag(tagName, null, null);
    }
}
