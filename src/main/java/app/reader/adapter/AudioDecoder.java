package app.reader.adapter;

/**
 * Reads the reader's answer out of 16-bit microphone samples: the biphase code AudioEncoder
 * writes. Level changes are found with a threshold (with hysteresis); a gap of about half a bit
 * is half of a 1, a gap of about one bit is a 0. After the pilot the sync word starts the data,
 * whose bits AudioFrameDecoder packs into bytes; in SILENCE mode a frame ends when the level stops
 * changing.
 */
final class AudioDecoder {
    enum DecodeMode {
        SILENCE,
        LENGTH
    }

    private final AudioFrameDecoder frames;
    private final int threshold;
    private int level = 0;
    private long sinceChange = 0;
    private boolean halfSeen = false;
    private int shift = 0;

    AudioDecoder(DecodeMode mode, int threshold, int sampleRate, int baudRate, PacketFormat[] formats, PacketFormat[] options) {
        this.frames = new AudioFrameDecoder(mode, baudRate, sampleRate, formats != null ? formats : options);
        this.threshold = threshold;
    }

    /**
     * True when the sample completed a frame (read it with getDecodedData).
     */
    final boolean addSample(short sample) {
        sinceChange++;
        int newLevel = sample > threshold ? 1 : sample < -threshold ? -1 : level;
        if (newLevel != level && newLevel != 0) {
            boolean wasSilent = level == 0;
            level = newLevel;
            long gap = sinceChange;
            sinceChange = 0;
            if (wasSilent || gap > frames.getTwoAndQuarterBit()) {
                // A signal starts: the pilot follows.
                frames.setState(AudioFrameDecoder.DecoderState.PREAMBLE);
                halfSeen = false;
                shift = 0;
                return frames.isFrameReady();
            }
            if (gap < frames.getQuarterBit()) {
                return frames.isFrameReady();
            }
            if (gap < frames.getThreeQuartersBit()) {
                if (!halfSeen) {
                    halfSeen = true;
                    return frames.isFrameReady();
                }
                halfSeen = false;
                bit((byte) 1);
            } else {
                halfSeen = false;
                bit((byte) 0);
            }
        } else if (level != 0 && sinceChange > frames.getSixBit()) {
            // No more level changes: the frame (if any) is over.
            level = 0;
            frames.setState(AudioFrameDecoder.DecoderState.IDLE);
        }
        return frames.isFrameReady();
    }

    private void bit(byte value) {
        if (frames.getState() == AudioFrameDecoder.DecoderState.PREAMBLE) {
            shift = (shift << 1) | value;
            byte[] sync = AudioFrameDecoder.SYNC_WORD;
            int word = (sync[0] & 255) << 24 | (sync[1] & 255) << 16 | (sync[2] & 255) << 8 | sync[3] & 255;
            if (shift == word) {
                frames.setState(AudioFrameDecoder.DecoderState.DATA);
            }
        } else if (frames.getState() == AudioFrameDecoder.DecoderState.DATA) {
            frames.feedBit(value);
        }
    }

    final byte[] getDecodedData() {
        return frames.extractFrame();
    }
}
