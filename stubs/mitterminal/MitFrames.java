// Stand-in helper shared by the two MIT-protocol terminal stand-ins (verifone.Vx820Terminal and
// com.ingenico.pclutilities.PclUtilities): the frame form both terminals read and answer, STX, a
// three-digit length, the body, ETX and the LRC (XOR of every character after STX).
package mitterminal;

import java.util.HashMap;
import java.util.Map;

public final class MitFrames {

    public static final char STX = 2;
    public static final char ETX = 3;
    public static final char FS = 28;

    private MitFrames() {
    }

    /** A reply frame: "R" and its code, then the values as fields A, B, C... */
    public static String reply(String code, String... values) {
        StringBuilder body = new StringBuilder("R").append(code);
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                body.append(FS);
            }
            body.append((char) ('A' + i)).append(values[i] == null ? "" : values[i]);
        }
        String frame = String.format("%03d", body.length()) + body + ETX;
        return STX + frame + lrc(frame);
    }

    public static char lrc(String frame) {
        char lrc = 0;
        for (int i = 0; i < frame.length(); i++) {
            lrc ^= frame.charAt(i);
        }
        return lrc;
    }

    /** A request's fields by their one-letter tag. */
    public static Map<String, String> fields(String data) {
        Map<String, String> fields = new HashMap<>();
        for (String field : data.split(String.valueOf(FS))) {
            if (!field.isEmpty()) {
                fields.put(field.substring(0, 1), field.substring(1));
            }
        }
        return fields;
    }

    public static String value(Map<String, String> fields, String tag) {
        String value = fields.get(tag);
        return value == null ? "" : value;
    }

    /** Value of a top-level BER-TLV tag of hex data; "" when absent. */
    public static String tag(String hex, String wanted) {
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                String tag = hex.substring(i, i += 2);
                if ((first & 0x1F) == 0x1F) {
                    tag += hex.substring(i, i += 2);
                }
                int length = Integer.parseInt(hex.substring(i, i += 2), 16);
                String value = hex.substring(i, i += 2 * length);
                if (tag.equalsIgnoreCase(wanted)) {
                    return value;
                }
            }
        } catch (RuntimeException malformed) {
            // the rest is not TLV
        }
        return "";
    }
}
