package app.reader.adapter;

/**
 * Turns frame bytes into the samples played to the reader: 8-bit unsigned stereo PCM at 44100 Hz,
 * two-frequency (biphase) coded. Every bit starts with a level change and a 1 changes level again
 * half-way. A pilot of 0 bits and the sync word lead the bytes (most significant bit first); one
 * closing level change and silence follow them.
 */
public abstract class AudioEncoder {
    protected static final int RATE = 44100;

    /**
     * @param bitRate     bits per second
     * @param invert      start at the low level instead of the high one
     * @param pilot       samples of 0 bits before the sync word
     * @param padding     silent samples after the frame
     * @param amplitude   peak level above and below the middle (of 127)
     */
    public static byte[] encodeSamples(byte[] data, double bitRate, boolean invert, int pilot, int padding, int amplitude) {
        double samplesPerBit = RATE / bitRate;
        int pilotBits = Math.max(8, (int) Math.ceil(pilot / samplesPerBit));
        byte[] sync = AudioFrameDecoder.SYNC_WORD;
        int bits = pilotBits + (sync.length + data.length) * 8 + 1;
        int total = (int) Math.ceil(bits * samplesPerBit) + padding;
        byte[] out = new byte[total * 2];
        int[] level = {invert ? -1 : 1};
        double[] position = {0};
        int[] written = {0};
        for (int i = 0; i < pilotBits; i++) {
            writeBit(out, 0, samplesPerBit, amplitude, level, position, written);
        }
        for (byte[] part : new byte[][]{sync, data}) {
            for (byte value : part) {
                for (int mask = 0x80; mask != 0; mask >>= 1) {
                    writeBit(out, (value & mask) != 0 ? 1 : 0, samplesPerBit, amplitude, level, position, written);
                }
            }
        }
        // The closing level change ends the last bit.
        writeBit(out, 0, samplesPerBit, amplitude, level, position, written);
        for (int i = written[0]; i < total; i++) {
            out[2 * i] = (byte) 128;
            out[2 * i + 1] = (byte) 128;
        }
        return out;
    }

    private static void writeBit(byte[] out, int bit, double samplesPerBit, int amplitude, int[] level, double[] position, int[] written) {
        level[0] = -level[0];
        double half = position[0] + samplesPerBit / 2;
        double end = position[0] + samplesPerBit;
        while (written[0] < Math.round(end)) {
            if (bit == 1 && written[0] == Math.round(half)) {
                level[0] = -level[0];
            }
            byte sample = (byte) (128 + level[0] * amplitude);
            out[2 * written[0]] = sample;
            out[2 * written[0] + 1] = sample;
            written[0]++;
        }
        position[0] = end;
    }
}
