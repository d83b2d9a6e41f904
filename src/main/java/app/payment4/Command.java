package app.payment4;

import com.bbpos.bbdevice001.Checksum;

import java.util.Arrays;

/**
 * A command or response frame of the reader: code, type, two length bytes, the content and a check
 * byte over all before it (the form BluetoothManager parses what it receives in).
 */
final class Command extends Request {
    static boolean isOTACommand;

    private final byte code;
    private final byte type;
    private final byte[] content;

    Command(byte code, byte[] content) {
        this(code, (byte) 0, content);
    }

    Command(byte code, byte type, byte[] content) {
        this.code = code;
        this.type = type;
        this.content = content;
    }

    @Override
    protected byte getCode() {
        return code;
    }

    @Override
    protected byte[] getBytes() {
        byte[] frame = new byte[content.length + 5];
        frame[0] = code;
        frame[1] = type;
        frame[2] = (byte) (content.length >> 8);
        frame[3] = (byte) content.length;
        System.arraycopy(content, 0, frame, 4, content.length);
        frame[frame.length - 1] = Checksum.compute(Arrays.copyOf(frame, frame.length - 1));
        return frame;
    }
}
