/*
 * Assembles demodulated audio bits into byte frames using two 2048-byte buffers that take turns.
 * writeBit packs bits most significant first into the active buffer. When a frame ends, the
 * buffers swap so getDecodedFrame can copy out the finished one while new bits fill the other. A
 * frame ends by length inside writeBit in LENGTH mode, or by a DATA-to-IDLE transition inside
 * setState in SILENCE mode. frameReady links the two sides: while it is set no further swap
 * happens, so an unread frame is kept.
 */
package app.audio;

final class AudioDecoder {
	private DecoderState state;
	private byte[] bufferA;
	private byte[] bufferB;
	private byte[] activeBuffer;
	private byte[] completedBuffer;
	private int byteIndex;
	private int decodedLength;
	/**
	 * Single-bit mask for the next bit position; -128 is 0x80, the most significant bit, and it
	 * moves right to 0x01 before the byte index advances.
	 */
	private byte bitMask;
	private boolean frameReady;
	private int preambleCount;
	private int dataCount;
	private FrameFormat[] frameFormats;
	private SignalReceiver.SignalMode mode;
	private int sampleRate;
	private int baseRate;
	/**
	 * Samples per bit, sampleRate / baseRate in double arithmetic, e.g. 44100 / 1200 = 36.75.
	 */
	private double samplesPerBit;
	/**
	 * Fixed multiples of samplesPerBit, recomputed by computeTimingFactors each time samplesPerBit
	 * changes.
	 */
	private double quarterBitTime;
	private double fortyPercentBitTime;
	private double sixtyPercentBitTime;
	private double threeQuarterBitTime;
	private double onePointTwoFiveBitTime;
	private double onePointSevenFiveBitTime;
	private double twoPointTwoFiveBitTime;
	private double sixBitTime;
	protected static final byte[] SYNC_BYTES = new byte[]{(byte)0xB7, (byte)0x41, (byte)0xB0, (byte)0x44};

	public AudioDecoder(SignalReceiver.SignalMode signalMode, int bitRate, int rate, FrameFormat[] formats) {
		this.state = DecoderState.IDLE;
		this.bufferA = new byte[2048];
		this.bufferB = new byte[2048];
		this.activeBuffer = this.bufferA;
		this.completedBuffer = null;
		this.byteIndex = 0;
		this.decodedLength = 0;
		this.bitMask = -128;
		this.frameReady = false;
		this.preambleCount = 0;
		this.dataCount = 0;

		this.frameFormats = formats;
		this.mode = signalMode;

		// The sample rate defaults to 44100; the rate argument takes effect only when it is
		// exactly 16000, and any other value leaves 44100 in place.
		double sr = 44100.0D;
		this.sampleRate = (int) sr;

		this.baseRate = bitRate;
		// Double division, so a bitRate of 0 yields Infinity rather than throwing.
		this.samplesPerBit = (sr / this.baseRate);

		computeTimingFactors();
		if (rate == 16000) {
			sr = rate;
			this.sampleRate = ((int)sr);
			this.samplesPerBit = (sr / this.baseRate);
			computeTimingFactors();
		}
		// Allocates fresh buffers and clears all frame state, leaving the decoder IDLE with the
		// timing values kept.
		reset();
	}

	private void computeTimingFactors() {
		this.quarterBitTime = 0.25D * this.samplesPerBit;
		this.fortyPercentBitTime = 0.4D * this.samplesPerBit;
		this.sixtyPercentBitTime = 0.6D * this.samplesPerBit;
		this.threeQuarterBitTime = 0.75D * this.samplesPerBit;
		this.onePointTwoFiveBitTime = 1.25D * this.samplesPerBit;
		this.onePointSevenFiveBitTime = 1.75D * this.samplesPerBit;
		this.twoPointTwoFiveBitTime = 2.25D * this.samplesPerBit;
		this.sixBitTime = (6.0D * this.samplesPerBit);
	}

	final AudioDecoder.DecoderState getState() {
		return this.state;
	}

	// Writes one bit (MSB first) into the active buffer and completes a frame when its length is reached.
	final void writeBit(byte bit) {
		// Values other than 0 and 1 leave the current bit untouched but still advance the mask.
		if (bit == 0) this.activeBuffer[this.byteIndex] &= (byte)(~this.bitMask);
		else if (bit == 1) this.activeBuffer[this.byteIndex] |= this.bitMask;

		// The & 0x7F drops the sign bit that >> copies in from 0x80, so the mask walks 0x80, 0x40
		// … 0x01 and then 0, e.g. -128 >> 1 is -64 (0xC0), which masks to 0x40.
		this.bitMask = (byte)(this.bitMask >> 1 & 0x7F);

		if (this.bitMask == 0) {
			this.bitMask = -128;
			// byteIndex stops at 2047, so bytes past the end keep overwriting the last slot
			// instead of overflowing the array.
			if (this.byteIndex < 2047) {
				this.byteIndex += 1;
			}
			// Frame-end detection runs only in LENGTH mode with formats set; in SILENCE mode
			// setState closes the frame instead.
			if (this.mode != SignalReceiver.SignalMode.SILENCE) {
				if (this.mode == SignalReceiver.SignalMode.LENGTH) {
					if (this.frameFormats != null) {
						int headerValue = this.activeBuffer[0] & 0xFF;

						// After the first byte, preambleFound is true only if frameFormats has at
						// least one entry and that byte is 0; otherwise setState(IDLE) rewinds
						// byteIndex and bitMask unless already IDLE.
						if (this.byteIndex == 1) {
							boolean preambleFound = false;
							for (FrameFormat format : this.frameFormats) {
								if (headerValue == 0) {
									preambleFound = true;
									this.dataCount = 0;
									break;
								}
							}

							if (!preambleFound) { setState(AudioDecoder.DecoderState.IDLE); }
							return;
						}
						if (this.byteIndex == 4) {
							for (FrameFormat format : this.frameFormats) {
								if (headerValue == 0) {
									this.preambleCount = 0;
									break;
								}
							}
						} else if ((this.byteIndex > 4) && (this.byteIndex >= this.dataCount + this.preambleCount)) {
							// setState(IDLE) runs first and in LENGTH mode only rewinds the index
							// and mask; the swap below then publishes the frame. If frameReady is
							// still set, the swap is skipped so the unread frame in
							// completedBuffer stays intact.
							setState(AudioDecoder.DecoderState.IDLE);
							if (!this.frameReady) {
								if (this.activeBuffer == this.bufferA) {
									this.activeBuffer = this.bufferB;
									this.completedBuffer = this.bufferA;
								} else {
									this.activeBuffer = this.bufferA;
									this.completedBuffer = this.bufferB;
								}
								this.frameReady = true;
								// The published length is dataCount + preambleCount, not the
								// current byteIndex.
								this.decodedLength = (this.dataCount + this.preambleCount);
								this.byteIndex = 0;
								this.bitMask = -128;
							}
						}
					}
				}
			}
		}
	}

	final void setState(AudioDecoder.DecoderState s) {
		AudioDecoder.DecoderState prev = this.state;
		// Nothing changes when the requested state equals the current one, so repeated IDLE calls
		// keep the index and mask.
		if (s != this.state) {
			this.state = s;
			if (this.state == AudioDecoder.DecoderState.IDLE) {
				// In SILENCE mode a frame closes when DATA ends: the buffers swap and
				// decodedLength takes the count of whole bytes, so 10 bytes plus 3 bits gives 10
				// and the partial byte is dropped.
				if ((this.mode == SignalReceiver.SignalMode.SILENCE) && (prev == AudioDecoder.DecoderState.DATA) && (!this.frameReady)) {
					if (this.activeBuffer == this.bufferA) {
						this.activeBuffer = this.bufferB;
						this.completedBuffer = this.bufferA;
					} else {
						this.activeBuffer = this.bufferA;
						this.completedBuffer = this.bufferB;
                    }
					this.frameReady = true;
					this.decodedLength = this.byteIndex;
					this.byteIndex = 0;
					this.bitMask = -128;
				}
				// Every entry to IDLE rewinds to the first bit of byte 0.
				this.byteIndex = 0;
				this.bitMask = -128;
			} else if (this.state == AudioDecoder.DecoderState.PREAMBLE) {
				// Entering PREAMBLE clears frameReady, so a completed frame not yet read stops
				// being reported and the next swap may overwrite it.
				this.frameReady = false;
				this.preambleCount = 0;
				this.dataCount = 0;
				this.byteIndex = 0;
				this.bitMask = -128;
			}
		}
		if ((prev != this.state)
				&& ((prev != AudioDecoder.DecoderState.IDLE) || (this.state != AudioDecoder.DecoderState.PREAMBLE))
				&& ((prev != AudioDecoder.DecoderState.PREAMBLE) || (this.state != AudioDecoder.DecoderState.DATA))) {
			DecoderState localDecoderState = AudioDecoder.DecoderState.IDLE;
		}
	}

	final SignalReceiver.SignalMode getMode() {
		return this.mode;
	}

	final double getSamplesPerBit() {
		return this.samplesPerBit;
	}

	final boolean isFrameReady() {
		return this.frameReady;
	}

	final int getBaseRate() {
		return this.baseRate;
	}

	final double getQuarterBitTime() {
		return this.quarterBitTime;
	}

	final double getFortyPercentBitTime() {
		return this.fortyPercentBitTime;
	}

	final double getSixtyPercentBitTime() {
		return this.sixtyPercentBitTime;
	}

	final double getThreeQuarterBitTime() {
		return this.threeQuarterBitTime;
	}

	final double getOnePointTwoFiveBitTime() {
		return this.onePointTwoFiveBitTime;
	}

	final double getOnePointSevenFiveBitTime() {
		return this.onePointSevenFiveBitTime;
	}

	final double getTwoPointTwoFiveBitTime() {
		return this.twoPointTwoFiveBitTime;
	}

	final double getSixBitTime() {
		return this.sixBitTime;
	}

    final void reset() {
        this.state = AudioDecoder.DecoderState.IDLE;
        this.bufferA = new byte[2048];
        this.bufferB = new byte[2048];
        this.activeBuffer = this.bufferA;
        this.completedBuffer = null;
        this.byteIndex = 0;
        this.decodedLength = 0;
        this.bitMask = -128;
        this.frameReady = false;
        this.preambleCount = 0;
        this.dataCount = 0;
    }

	/**
	 * Call only after isFrameReady is true; before the first swap completedBuffer is null and
	 * System.arraycopy throws NullPointerException. Returns a copy and clears frameReady, which
	 * lets the next frame swap in.
	 */
	final byte[] getDecodedFrame() {
		byte[] frame = new byte[this.decodedLength];
		System.arraycopy(this.completedBuffer, 0, frame, 0, this.decodedLength);
		this.frameReady = false;
		return frame;
	}

	static enum DecoderState {
		IDLE, PREAMBLE, DATA;
	}
}
