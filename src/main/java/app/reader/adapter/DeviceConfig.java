package app.reader.adapter;

import com.bbpos.bbdevice001.AppConfig;
import com.bbpos.bbdevice001.BBDeviceController;
import com.bbpos.bbdevice001.TlvTag;
import java.util.Hashtable;
import java.util.List;

/**
 * A CA public key record as the facade reports it (value1..value7: id, RID, index, modulus,
 * exponent, checksum, location), and the adapter layer's TLV readers, which hand on to the SDK's.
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
     * The items of a BER-TLV hex string in order, or null when it is not well-formed.
     */
    protected static List toTlvList(String hex) {
        return AppConfig.toTlvList(hex);
    }

    /**
     * The first item named tagName, or an item with a null value when there is none.
     */
    protected static TlvTag findTag(List items, String tagName) {
        return AppConfig.findTag(items, tagName);
    }

    /**
     * The values of a TLV hex string by tag; the masked PAN (tag C4) is also given as "maskedPAN".
     * Empty for text that is not well-formed.
     */
    protected static Hashtable parseTlv(String tlv) {
        Hashtable table = BBDeviceController.parseTlv(tlv == null ? "" : tlv);
        if (table == null) {
            return new Hashtable();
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
