/*
 * Packs a stream of demodulated bits into bytes and gathers them into frames, using two 2048-byte
 * buffers so one finished frame can wait to be read while the next one is filled. A caller pushes
 * bits with feedBit and moves the decoder between IDLE, PREAMBLE and DATA with setState. In
 * SILENCE mode a frame ends when setState goes from DATA to IDLE; in LENGTH mode feedBit ends it
 * by byte count. isFrameReady tells when extractFrame may copy the finished frame out. The getters
 * expose bit-length thresholds, in samples, derived from the sample rate and the baud rate.
 */
package app.reader.adapter;

final class AudioFrameDecoder {
    private int frameLength;
    private int pilotCount;
    private int syncCount;
    private int sampleRate;
    private int baudRate;
    /**
     * Samples per bit, the sample rate divided by baudRate as a double; a baud rate of 0 gives
     * infinity rather than an exception.
     */
    private double samplesPerBit;
    private double quarterBit;
    private double fourTenthsBit;
    private double sixTenthsBit;
    private double threeQuartersBit;
    private double oneAndQuarterBit;
    private double oneAndThreeQuartersBit;
    private double twoAndQuarterBit;
    private double sixBit;
    protected static final byte[] SYNC_WORD = new byte[]{-73, 65, -80, 68};
    private DecoderState state;
    private PacketFormat[] formats;
    private AudioDecoder.DecodeMode decodeMode;
    /**
     * Set while a completed frame waits to be read; while it is set, no frame end swaps buffers,
     * so the waiting frame cannot be overwritten before extractFrame clears the flag.
     */
    private boolean frameReady;
    private byte[] bufferA;
    private byte[] bufferB;
    private byte[] currentBuffer;
    private byte[] completedBuffer;
    private int byteIndex;
    /**
     * Mask of the next bit to write in the current byte, most significant bit first; -128 is 0x80.
     */
    private byte bitMask;

    /**
     * Only 16000 is taken from sampleRate; any other value leaves the rate at 44100, so 22050 is
     * treated as 44100.
     */
    public AudioFrameDecoder(AudioDecoder.DecodeMode mode, int baudRate, int sampleRate, PacketFormat[] formats) {
        this.state = DecoderState.IDLE;
        this.frameReady = false;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.completedBuffer = null;
        this.byteIndex = 0;
        this.frameLength = 0;
        this.bitMask = -128;
        this.pilotCount = 0;
        this.syncCount = 0;
        this.formats = formats;
        this.decodeMode = mode;
        this.sampleRate = 44100;
        this.baudRate = baudRate;
        double rate = 44100.0D;
        double baud = (double)baudRate;
        this.samplesPerBit = rate / baud;
        this.computeThresholds();
        if (sampleRate == 16000) {
            this.sampleRate = sampleRate;
            rate = (double)sampleRate;
            baud = (double)this.baudRate;
            this.samplesPerBit = rate / baud;
            this.computeThresholds();
        }

        // reset replaces both buffers allocated above and puts every counter back to its starting
        // value.
        this.reset();
    }

    /**
     * Each threshold is a fixed fraction of samplesPerBit: at 44100 samples per second and 2205
     * baud a bit is 20 samples, so the values are 5, 8, 12, 15, 25, 35, 45 and 120.
     */
    private void computeThresholds() {
        double bitLength = this.samplesPerBit;
        this.quarterBit = 0.25D * bitLength;
        this.fourTenthsBit = 0.4D * bitLength;
        this.sixTenthsBit = 0.6D * bitLength;
        this.threeQuartersBit = 0.75D * bitLength;
        this.oneAndQuarterBit = 1.25D * bitLength;
        this.oneAndThreeQuartersBit = 1.75D * bitLength;
        this.twoAndQuarterBit = 2.25D * bitLength;
        this.sixBit = bitLength * 6.0D;
    }

    final AudioFrameDecoder.DecoderState getState() {
        return this.state;
    }

    /**
     * Writes one bit at the mask position; values other than 0 and 1 leave that bit as it was but
     * still advance the mask.
     */
    final void feedBit(byte bit) {
        if (bit == 0) {
            this.currentBuffer[this.byteIndex] = (byte)(this.currentBuffer[this.byteIndex] & ~this.bitMask);
        } else if (bit == 1) {
            this.currentBuffer[this.byteIndex] = (byte)(this.currentBuffer[this.byteIndex] | this.bitMask);
        }

        // An arithmetic shift of -128 gives -64, and masking with 127 drops the sign bit, so the
        // mask runs 0x80, 0x40 and so on down to 0x01, then reaches 0 after eight bits.
        this.bitMask = (byte)((byte)(this.bitMask >> 1) & 127);
        if (this.bitMask == 0) {
            this.bitMask = -128;
            // The index stops at 2047, so bytes past the end of the buffer overwrite the last byte
            // instead of throwing.
            if (this.byteIndex < 2047) {
                ++this.byteIndex;
            }

            // Outside LENGTH mode, feedBit only packs bits; in SILENCE mode frames end in
            // setState.
            if (this.decodeMode != AudioDecoder.DecodeMode.SILENCE) {
                if (this.decodeMode == AudioDecoder.DecodeMode.LENGTH) {
                    PacketFormat[] formats = this.formats;
                    if (formats != null) {
                        int firstByte = this.currentBuffer[0] & 255;
                        if (this.byteIndex == 1) {
                            Boolean found = Boolean.FALSE;
                            int count = formats.length;
                            for(int index = 0; index < count; ++index) {
                                if (firstByte == 0) {
                                    this.syncCount = 0;
                                    found = Boolean.TRUE;
                                    break;
                                }
                            }

                            if (!found) {
                                this.setState(DecoderState.IDLE);
                            }

                            return;
                        }

                        if (this.byteIndex == 4) {
                            int count = formats.length;
                            for(int index = 0; index < count; ++index) {
                                if (firstByte == 0) {
                                    this.pilotCount = 0;
                                    return;
                                }
                            }

                            return;
                        }

                        if (this.byteIndex > 4 && this.byteIndex >= this.syncCount + this.pilotCount) {
                            this.setState(DecoderState.IDLE);
                            // Swapping only when no frame is waiting keeps an unread frame intact;
                            // the filled buffer becomes completedBuffer, and filling restarts at
                            // byte 0 of the other buffer.
                            if (!this.frameReady) {
                                if (this.currentBuffer == this.bufferA) {
                                    this.currentBuffer = this.bufferB;
                                    this.completedBuffer = this.bufferA;
                                } else {
                                    this.currentBuffer = this.bufferA;
                                    this.completedBuffer = this.bufferB;
                                }

                                this.frameReady = true;
                                this.byteIndex = 0;
                                this.bitMask = -128;
                                this.frameLength = this.syncCount + this.pilotCount;
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when the state is unchanged, so repeated calls with the same state never end or
     * reset a frame.
     */
    final void setState(AudioFrameDecoder.DecoderState newState) {
        AudioFrameDecoder.DecoderState previous = this.state;
        if (newState != previous) {
            this.state = newState;
            if (newState == DecoderState.IDLE) {
                // Leaving DATA for IDLE in SILENCE mode ends the frame with the bytes completed so
                // far; a partly filled byte is dropped, so 10 bytes plus 3 bits give a frameLength
                // of 10.
                if (this.decodeMode == AudioDecoder.DecodeMode.SILENCE && previous == DecoderState.DATA && !this.frameReady) {
                    if (this.currentBuffer == this.bufferA) {
                        this.currentBuffer = this.bufferB;
                        this.completedBuffer = this.bufferA;
                    } else {
                        this.currentBuffer = this.bufferA;
                        this.completedBuffer = this.bufferB;
                    }

                    this.frameReady = true;
                    this.frameLength = this.byteIndex;
                    this.byteIndex = 0;
                    this.bitMask = -128;
                }

                // Every move to IDLE restarts packing at byte 0, discarding any partial frame that
                // was not handed over.
                this.byteIndex = 0;
                this.bitMask = -128;
            } else if (newState == DecoderState.PREAMBLE) {
                // Entering PREAMBLE clears frameReady, so a frame not yet extracted can be
                // overwritten by the next one.
                this.frameReady = false;
                this.pilotCount = 0;
                this.syncCount = 0;
                this.byteIndex = 0;
                this.bitMask = -128;
            }
        }

        DecoderState current = this.state;
        if (previous != current && (previous != DecoderState.IDLE || current != DecoderState.PREAMBLE)
                && (previous != DecoderState.PREAMBLE || current != DecoderState.DATA)) {
            // Transition outside IDLE -> PREAMBLE -> DATA; no action is taken.
        }

    }

    final AudioDecoder.DecodeMode getDecodeMode() {
        return this.decodeMode;
    }

    final double getSamplesPerBit() {
        return this.samplesPerBit;
    }

    final boolean isFrameReady() {
        return this.frameReady;
    }

    final int getBaudRate() {
        return this.baudRate;
    }

    final double getQuarterBit() {
        return this.quarterBit;
    }

    final double getFourTenthsBit() {
        return this.fourTenthsBit;
    }

    final double getSixTenthsBit() {
        return this.sixTenthsBit;
    }

    final double getThreeQuartersBit() {
        return this.threeQuartersBit;
    }

    final double getOneAndQuarterBit() {
        return this.oneAndQuarterBit;
    }

    final double getOneAndThreeQuartersBit() {
        return this.oneAndThreeQuartersBit;
    }

    final double getTwoAndQuarterBit() {
        return this.twoAndQuarterBit;
    }

    final double getSixBit() {
        return this.sixBit;
    }

    /**
     * Returns the decoder to IDLE with fresh, zeroed buffers and no waiting frame; setState is
     * bypassed, so no frame is completed here.
     */
    final void reset() {
        this.state = DecoderState.IDLE;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.currentBuffer = this.bufferA;
        this.completedBuffer = null;
        this.byteIndex = 0;
        this.frameLength = 0;
        this.bitMask = -128;
        this.frameReady = false;
        this.pilotCount = 0;
        this.syncCount = 0;
    }

    /**
     * Call only when isFrameReady is true: before the first frame, completedBuffer is null and the
     * copy throws. Returns a copy of frameLength bytes and clears frameReady, so the next frame
     * end can swap buffers again.
     */
    final byte[] extractFrame() {
        byte[] frame = new byte[this.frameLength];
        System.arraycopy(this.completedBuffer, 0, frame, 0, this.frameLength);
        this.frameReady = false;
        return frame;
    }

    enum DecoderState {
        IDLE,
        PREAMBLE,
        DATA;
    }
}
