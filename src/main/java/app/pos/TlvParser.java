/*
 * Parses BER-TLV data given as a hex string into sorted TlvEntry lists and searches them by tag.
 * parseTlv converts the hex to bytes, and parseTlvList then reads tag, length and value in turn,
 * recursing into constructed values. findTag searches the resulting tree depth-first. Malformed
 * input makes parseTlv return null instead of throwing.
 */
package app.pos;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class TlvParser {

    private static int parseLength(byte[] lengthBytes){
        int resultLength;
        int lengthByte = lengthBytes[0];

        // In the long form, the low seven bits count the following length bytes, which are read
        // big-endian; for example, 82 01 0A gives (0x01 << 8) | 0x0A = 266.
        if ((lengthByte & 0x80) == 0x80) {
            // Multi-byte length
            int numLengthBytes = (lengthByte & 0x7F);
            resultLength = 0;
            for(int i = 1; i < numLengthBytes+1; i++ ){
                resultLength = (resultLength << 8) | (lengthBytes[i] & 0xFF);
            }
        }else{
            // Single-byte length
            resultLength = (lengthByte & 0xFF);
        }
        return resultLength;
    }

    private static List parseTlvList(byte[] data) {
        ArrayList varr = new ArrayList();
        int index = 0;
        while(index < data.length) {
            boolean isConstructed;
            byte[] tagBytes;
            byte b = data[index];
            // Bit 0x20 of the first tag byte marks a constructed tag, whose value is parsed again
            // as TLV below.
            if((b & 0x20) == 0x20) {
                isConstructed = true;
            }
            else {
                isConstructed = false;
            }
            // When the low five bits are all set, the tag continues: each following byte with bit
            // 0x80 set extends it, and the first byte without that bit ends it, so 9F 02 is a
            // two-byte tag.
            if((b & 0x1F) == 0x1F){
                int idx;

                for(idx = index + 1; (data[idx] & 0x80) == 0x80; ++idx) {
                }

                byte[] tempBytes = new byte[(idx + 1 - index)];
                System.arraycopy(data, index, tempBytes, 0, tempBytes.length);
                tagBytes = tempBytes;
                index += tagBytes.length;
            }
            else{
                tagBytes = new byte[]{b};
                ++index;
                // A single zero byte in a tag position stops parsing of this list, and any bytes
                // after it are left unread.
                if(b == 0) {
                    break;
                }
            }
            byte[] lengthBytes;
            byte b2 = data[index];
            // lengthBytes keeps the lead byte together with its following bytes, which is the
            // layout parseLength expects, so lengthHex holds the full encoded length, such as
            // 8101.
            if((b2 & 0x80) == 0x80) {
                int numOfLenBytes = (b2 & 0x7F) + 1;
                lengthBytes = new byte[numOfLenBytes];
                System.arraycopy(data, index, lengthBytes, 0, numOfLenBytes);
                index += numOfLenBytes;
            }
            else {
                lengthBytes = new byte[]{b2};
                ++index;
            }
            int length = parseLength(lengthBytes);
            byte[] valueBytes = new byte[length];
            // If the declared length runs past the end of data, arraycopy throws, and parseTlv
            // turns that into a null result.
            System.arraycopy(data, index, valueBytes, 0, valueBytes.length);
            index += valueBytes.length;
            TlvEntry tempTlv = new TlvEntry();
            tempTlv.tagHex = bytesToHex(tagBytes);
            tempTlv.lengthHex = bytesToHex(lengthBytes);
            tempTlv.valueHex = bytesToHex(valueBytes);
            tempTlv.constructed = isConstructed;
            if(isConstructed) {
               tempTlv.children = parseTlvList(valueBytes);
            }
            varr.add(tempTlv);
        }
        // Sorting uses TlvEntry.compareTo, so the list comes out in tag order rather than in input
        // order.
        Collections.sort(varr);
        return varr;
    }

    protected static byte[] hexToBytes(String hex) {
        if (hex == null) {
            hex = "";
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads two hex digits at a time, so a trailing odd digit is ignored ("9F0" yields the
        // single byte 0x9F), and a non-hex pair throws NumberFormatException.
        for(int index = 0; index < hex.length() - 1; index = index + 2) {
            byteArrayOutputStream.write(Integer.parseInt(hex.substring(index, index + 2), 16));
        }
        return byteArrayOutputStream.toByteArray();
    }

    protected static List parseTlv(String hex) {
        List ret = null;
        // Any exception during conversion or parsing is discarded and null is returned, so callers
        // must handle a null list.
        try {
            ret = TlvParser.parseTlvList(hexToBytes(hex));
        } catch (Exception e) {
        }
        return ret;
    }

    protected static TlvEntry findTag(List entries, String tagHex) {
        TlvEntry tlvEntry = null;
        int index = 0;
        while(true) {
            // Depth-first: each entry is matched before its children are searched, and the first
            // match at any depth is returned.
            if(index < entries.size()) {
                TlvEntry tag = (TlvEntry)entries.get(index);
                if(tag.tagHex.equalsIgnoreCase(tagHex)) {
                    tlvEntry = tag;
                    break;
                }
                if(tag.constructed) {
                    tlvEntry = TlvParser.findTag(tag.children, tagHex);
                    if(tlvEntry != null) {
                        break;
                    }
                }
                ++index;
                continue;
            }
            break;
        }
        return tlvEntry;
    }

    protected static String bytesToHex(byte[] bytes){
        // A null array yields the four-character text null rather than an exception.
        if (bytes == null) return "null";

        String returning = "";
        int v;
        for (int i = 0; i < bytes.length; i++) {
            v = ((int)bytes[i]) & 255;
            // Adding 256 forces a three-digit hex string, so dropping its first digit keeps any
            // leading zero; 0x0A becomes 10a and then 0a.
            returning = returning +Integer.toString(v+256,16).substring(1);
        }
        return returning;
    }
}
