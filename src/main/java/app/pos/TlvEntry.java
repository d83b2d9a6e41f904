/*
 * Holds one parsed TLV element as hex strings, with nested children for constructed tags, and
 * orders entries by tag text ignoring case.
 */
package app.pos;

import java.util.List;

class TlvEntry implements Comparable {
    public String tagHex;
    public String lengthHex;
    public String valueHex;

    public boolean constructed;

    public List children;

    @Override
    public int compareTo(Object o) {
        return compareTag((TlvEntry) o);
    }

    public int compareTag(TlvEntry tlvEntry) {
        return tagHex.compareToIgnoreCase(tlvEntry.tagHex);
    }
}
