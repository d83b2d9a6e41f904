package command;

/**
 * Builds an MIT protocol request frame, the form that ProtocolResponse reads back: STX, the
 * three-digit length of the body, the body (type "C", the two-digit command code and the fields,
 * tagged A, B, C... in order and separated by FS), ETX and the LRC (XOR of every byte after STX
 * up to and including ETX).
 */
public class FrameBuilder {

    private static final char STX = 2;
    private static final char ETX = 3;
    private static final char FS = 28;
    private static final String REQUEST_TYPE = "C";

    public static String build(String commandCode, String... fields) {
        StringBuilder body = new StringBuilder(REQUEST_TYPE).append(commandCode);
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                body.append(FS);
            }
            body.append((char) ('A' + i)).append(fields[i] == null ? "" : fields[i]);
        }
        String length = String.valueOf(body.length());
        while (length.length() < 3) {
            length = "0" + length;
        }
        String frame = length + body + ETX;
        char lrc = 0;
        for (int i = 0; i < frame.length(); i++) {
            lrc ^= frame.charAt(i);
        }
        return STX + frame + lrc;
    }
}
