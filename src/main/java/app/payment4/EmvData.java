package app.payment4;

import com.bbpos.bbdevice001.Checksum;

/**
 * The four bytes of a short frame: F1, code, tag and the check byte over the three.
 */
abstract class EmvData {
    protected static byte[] encode(byte data, byte tag) {
        byte[] frame = new byte[]{(byte) 0xF1, data, tag, 0};
        frame[3] = Checksum.compute(new byte[]{frame[0], data, tag});
        return frame;
    }
}
