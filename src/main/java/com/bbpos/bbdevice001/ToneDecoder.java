/*
 * Packs incoming bits into bytes and hands out finished frames. Callers move the decoder through
 * IDLE, PREAMBLE and DATA with setState and push bits with feedBit, which fills a 2048-byte buffer
 * most significant bit first. A frame ends on a DATA to IDLE change in SILENCE mode, or once a
 * byte count is reached in LENGTH mode. Then the two buffers swap, frameReady is set and
 * takeDecodedBytes copies the result out. The threshold getters return fixed multiples of samples
 * per tone cycle.
 */
package com.bbpos.bbdevice001;

final class ToneDecoder {
    private double quarterThreshold;
    private double twoFifthsThreshold;
    private double threeFifthsThreshold;
    private double threeQuartersThreshold;
    private double fiveQuartersThreshold;
    private double sevenQuartersThreshold;
    private double nineQuartersThreshold;
    protected double sixBitPeriod;
    protected boolean bitValue;
    private ToneDecoder.DecoderState state = ToneDecoder.DecoderState.IDLE;
    protected boolean frameReady = false;
    /**
     * Two buffers, so one frame can be read from otherBuffer while the next fills activeBuffer.
     */
    private byte[] bufferA;
    private byte[] bufferB;
    private byte[] activeBuffer;
    private byte[] otherBuffer;
    private int bitPos;
    private int decodedLength;
    private int extraCount;
    private int syncCount;
    /**
     * Single-bit mask for the next write; it starts at -128 (0x80), so the first bit lands in the
     * top bit.
     */
    private byte currentMask;
    private EnumMappings[] mappings;
    private ReaderModel.SignalType mode;
    private int sampleRate;
    private int frequency;
    /**
     * Samples per tone cycle, sampleRate / frequency; e.g. 44100 / 3000 = 14.7.
     */
    private double baseRate;

    private void updateThresholds() {
        // Every threshold scales with baseRate: at 14.7 the quarter is 3.675 and sixBitPeriod is
        // 88.2.
        this.quarterThreshold = 0.25D * this.baseRate;
        this.twoFifthsThreshold = 0.4D * this.baseRate;
        this.threeFifthsThreshold = 0.6D * this.baseRate;
        this.threeQuartersThreshold = 0.75D * this.baseRate;
        this.fiveQuartersThreshold = 1.25D * this.baseRate;
        this.sevenQuartersThreshold = 1.75D * this.baseRate;
        this.nineQuartersThreshold = 2.25D * this.baseRate;
        this.sixBitPeriod = 6.0D * this.baseRate;
    }

    final void feedBit(byte bit) {
        if(bit == 0) {
            // Values other than 0 or 1 leave the bit as it was but still use up its position.
            this.activeBuffer[this.bitPos] &= ~this.currentMask;
        } else if(bit == 1) {
            this.activeBuffer[this.bitPos] |= this.currentMask;
        }

        // The & 127 drops the sign bit that >> copies from -128, so the mask steps 0x80, 0x40 …
        // 0x01, then reaches 0 after eight bits.
        this.currentMask = (byte)((byte)(this.currentMask >> 1) & 127);
        if(this.bitPos < 2) {
            if(this.bitPos == 0) {
                this.bitValue = false;
            } else if(this.bitPos == 1) {
                this.bitValue = true;
            }
        }

        // a full byte has been written
        if(this.currentMask == 0) {
            this.currentMask = -128;
            // bitPos stops at 2047, so bytes past the buffer keep overwriting the last slot
            // instead of running off the end.
            if(this.bitPos < 2047) {
                ++this.bitPos;
            }

            ReaderModel.SignalType signalType = this.mode;
            // Only LENGTH mode ends frames here; SILENCE frames end in setState.
            if(this.mode == ReaderModel.SignalType.SILENCE) {
                return;
            }

            if(signalType != ReaderModel.SignalType.LENGTH) {
                return;
            }

            if(this.mappings == null) {
                return;
            }

            int firstByte = this.activeBuffer[0] & 255;
            // Once the first byte is complete, an empty mapping table or a non-zero first byte
            // drops back to IDLE.
            if(this.bitPos == 1) {
                boolean found = false;
                int count = this.mappings.length;

                for(int index = 0; index < count; ++index) {
                    if(firstByte == 0) {
                        this.syncCount = 0;
                        found = true;
                        break;
                    }
                }

                if(!found) {
                    this.setState(ToneDecoder.DecoderState.IDLE);
                    return;
                }
            } else if(this.bitPos == 4) {
                int count = this.mappings.length;

                for(int index = 0; index < count; ++index) {
                    if(firstByte == 0) {
                        this.extraCount = 0;
                        return;
                    }
                }
            } else if(this.bitPos > 4) {
                // A frame ends once bitPos reaches syncCount + extraCount, and decodedLength takes
                // that sum.
                if(this.bitPos < this.syncCount + this.extraCount) {
                    return;
                }

                this.setState(ToneDecoder.DecoderState.IDLE);
                // While an earlier frame is still untaken, frameReady stays true and this frame is
                // not swapped in.
                if(!this.frameReady) {
                    if(this.activeBuffer == this.bufferA) {
                        this.activeBuffer = this.bufferB;
                        this.otherBuffer = this.bufferA;
                    } else {
                        this.activeBuffer = this.bufferA;
                        this.otherBuffer = this.bufferB;
                    }

                    this.frameReady = true;
                    this.bitPos = 0;
                    this.currentMask = -128;
                    this.decodedLength = this.syncCount + this.extraCount;
                }
            }
        }

    }

    final void setState(ToneDecoder.DecoderState newState) {
        ToneDecoder.DecoderState previousState = this.state;
        // Only a real change acts; setting the current state again does nothing.
        if(newState != this.state) {
            this.state = newState;
            if(newState == DecoderState.IDLE) {
                // In SILENCE mode, leaving DATA publishes the bytes written so far; decodedLength
                // counts whole bytes only, so a partly filled last byte is dropped. An untaken
                // earlier frame blocks this.
                if(this.mode == ReaderModel.SignalType.SILENCE && previousState == DecoderState.DATA && !this.frameReady) {
                    if(this.activeBuffer == this.bufferA) {
                        this.activeBuffer = this.bufferB;
                        this.otherBuffer = this.bufferA;
                    } else {
                        this.activeBuffer = this.bufferA;
                        this.otherBuffer = this.bufferB;
                    }

                    this.frameReady = true;
                    this.decodedLength = this.bitPos;
                    this.bitPos = 0;
                    this.currentMask = -128;
                }

                this.bitPos = 0;
                this.currentMask = -128;
            } else if(newState == DecoderState.PREAMBLE) {
                // Entering PREAMBLE clears frameReady, so a frame that was never taken no longer
                // counts as ready.
                this.frameReady = false;
                this.syncCount = 0;
                this.extraCount = 0;
                this.bitPos = 0;
                this.currentMask = -128;
            } else if(newState == DecoderState.DATA) {
                this.bitValue = false;
            }
        }

    }

    final ReaderModel.SignalType getMode() {
        return this.mode;
    }

    final double getBaseRate() {
        return this.baseRate;
    }

    final double getQuarterThreshold() {
        return this.quarterThreshold;
    }

    final double getTwoFifthsThreshold() {
        return this.twoFifthsThreshold;
    }

    final double getThreeFifthsThreshold() {
        return this.threeFifthsThreshold;
    }

    final double getThreeQuartersThreshold() {
        return this.threeQuartersThreshold;
    }

    final double getFiveQuartersThreshold() {
        return this.fiveQuartersThreshold;
    }

    final double getSevenQuartersThreshold() {
        return this.sevenQuartersThreshold;
    }

    final double getNineQuartersThreshold() {
        return this.nineQuartersThreshold;
    }

    final void reset() {
        // Allocates fresh buffers and clears frame state but keeps the mode, rates and thresholds.
        this.state = DecoderState.IDLE;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.activeBuffer = this.bufferA;
        this.otherBuffer = null;
        this.bitPos = 0;
        this.decodedLength = 0;
        this.currentMask = -128;
        this.frameReady = false;
        this.syncCount = 0;
        this.extraCount = 0;
        this.bitValue = false;
    }

    final byte[] takeDecodedBytes() {
        // Call only when frameReady is true: before the first frame otherBuffer is null and
        // System.arraycopy throws NullPointerException. Clearing frameReady lets the next frame be
        // published.
        byte[] decoded = new byte[this.decodedLength];
        System.arraycopy(this.otherBuffer, 0, decoded, 0, this.decodedLength);
        this.frameReady = false;
        this.bitValue = false;
        return decoded;
    }

    final ToneDecoder.DecoderState getState() {
        return this.state;
    }

    public ToneDecoder(ReaderModel.SignalType mode, int frequency, int sampleRate, EnumMappings[] mappings) {
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.activeBuffer = this.bufferA;
        this.otherBuffer = null;
        this.bitPos = 0;
        this.decodedLength = 0;
        this.extraCount = 0;
        this.syncCount = 0;
        this.currentMask = -128;
        this.mappings = mappings;
        this.mode = mode;
        // The sampleRate argument is used only when it is 16000; any other value leaves 44100. At
        // 16000 and 3000 Hz, baseRate is about 5.33.
        this.sampleRate = 44100;
        this.frequency = frequency;
        this.baseRate = (double)this.sampleRate / (double)this.frequency;
        this.updateThresholds();
        if(sampleRate == 16000) {
            this.sampleRate = sampleRate;
            this.baseRate = (double)this.sampleRate / (double)this.frequency;
            this.updateThresholds();
        }

        this.reset();
    }

    enum DecoderState {
        IDLE,
        PREAMBLE,
        DATA
    }
}
