package app.reader.adapter;

/**
 * The one-byte frame check used by the audio frames: every byte of the frame before the check
 * byte, XOR-ed together.
 */
abstract class Checksum {
    protected static byte calculate(byte[] data) {
        byte check = 0;
        for (byte b : data) {
            check ^= b;
        }
        return check;
    }
}
