/*
 * Static helpers that frame a command and turn it into audio samples. buildCommand and
 * buildDataCommand lay out the command bytes, append a one-byte Checksum.compute value and pass
 * the result to toAudioSamples. toAudioSamples picks sample counts and a profile from AudioConfig
 * and calls SignalDecoder.decode. The hex helpers convert between bytes and uppercase hex strings.
 */
package app.audio;

import java.io.ByteArrayOutputStream;

abstract class FrameCodec {
	protected static EmvSwipeController transport;

    protected static final byte[] PREFIX_BYTES = new byte[]{
            (byte) 0xCD, (byte) 0xD1, (byte) 0xCD, (byte) 0x1F};
    private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	/**
	 * Indexes the 16-character table by each nibble; the & 255 prevents sign extension, so
	 * (byte)0xA3 gives "A3".
	 */
	protected static String byteToHex(byte b) {
		return new String(new char[] { HEX_DIGITS[(b & 255) >>> 4], HEX_DIGITS[b & 15] });
	}

	protected static String bytesToHex(byte[] btg) {
        // Two characters per byte, high nibble first; an empty array yields an empty string.
        char[] arrayOfChar = new char[btg.length * 2];
        for (int j = 0; j < btg.length; j++) {
            int k = btg[j] & 0xFF;
            arrayOfChar[(j << 1)] = HEX_DIGITS[(k >>> 4)];
            arrayOfChar[((j << 1) + 1)] = HEX_DIGITS[(k & 0xF)];
        }
        return new String(arrayOfChar);
    }

	protected static byte[] buildCommand(byte cmd_msb, byte cmd_lsb) {
		ByteArrayOutputStream cmdOut = new ByteArrayOutputStream();
		cmdOut.write(241);
		cmdOut.write(cmd_msb);
		cmdOut.write(cmd_lsb);

		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		dataOut.write(241);
		dataOut.write(cmd_msb);
		dataOut.write(cmd_lsb);

		// The checksum is computed over dataOut, which holds exactly the three bytes already
		// written to cmdOut.
		byte chkShort = Checksum.compute(dataOut.toByteArray());
		cmdOut.write(chkShort);

		ByteArrayOutputStream frameOut = new ByteArrayOutputStream();
		frameOut.write(dataOut.toByteArray(), 0, dataOut.size());
		byte chkLong = Checksum.compute(dataOut.toByteArray());
		frameOut.write(chkLong);

		bytesToHex(frameOut.toByteArray());

		Trace.reset();

		bytesToHex(frameOut.toByteArray());

		EmvSwipeController.clearNfcState();

		return toAudioSamples(cmdOut.toByteArray());
	}

	protected static byte[] buildDataCommand(byte cmd_msb, byte cmd_lsb, byte[] payload) {
		ByteArrayOutputStream cmdOut = new ByteArrayOutputStream();
		cmdOut.write(cmd_msb);
		cmdOut.write(cmd_lsb);
		// Length is written big-endian in two bytes, and ByteArrayOutputStream.write keeps only
		// the low 8 bits. A 300-byte payload gives 0x01, 0x2C, and lengths above 65535 keep only
		// their low 16 bits. A null payload writes length 0 and no body.
		cmdOut.write(payload == null ? 0 : (byte) (payload.length >> 8));
		cmdOut.write(payload == null ? 0 : (byte) payload.length);

		if (payload != null) {
			cmdOut.write(payload, 0, payload.length);
		}

		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		dataOut.write(cmd_msb);
		dataOut.write(cmd_lsb);
		dataOut.write(payload == null ? 0 : (byte) (payload.length >> 8));
		dataOut.write(payload == null ? 0 : (byte) payload.length);

		if (payload != null) {
			dataOut.write(payload, 0, payload.length);
		}

		// Covers command, length and payload, the same bytes cmdOut holds at this point.
		byte chkShort = Checksum.compute(dataOut.toByteArray());
		cmdOut.write(chkShort);

		ByteArrayOutputStream frameOut = new ByteArrayOutputStream();
		frameOut.write(dataOut.toByteArray(), 0, dataOut.size());
		byte chkLong = Checksum.compute(dataOut.toByteArray());
		frameOut.write(chkLong);

		bytesToHex(frameOut.toByteArray());

		Trace.reset();

		bytesToHex(frameOut.toByteArray());

		EmvSwipeController.clearNfcState();

		return toAudioSamples(cmdOut.toByteArray());
	}

	/**
	 * Expects an even number of hex digits: an odd length throws StringIndexOutOfBoundsException
	 * on the final pair, e.g. "ABC" fails reading index 3.
	 */
	protected static byte[] hexToBytes(String hexString) {
		int len = hexString.length();
		byte[] result = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
			result[(i / 2)] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4)
					+ Character.digit(hexString.charAt(i + 1), 16));
		return result;
	}

    private static byte[] toAudioSamples(byte[] data) {
        // Each byte slot is two bit-lengths of samples, scaled by 3.675 at 11025 Hz and rounded
        // up, e.g. bitSamples 10 gives 20, then ceil(73.5) = 74.
        int byteSampleCount = AudioConfig.bitSamples << 1;
        int preambleSampleCount = AudioConfig.trailSamples;
        if (AudioConfig.sampleRate == 11025.0D) {
            byteSampleCount = (int) Math.ceil(3.675D * byteSampleCount);
            preambleSampleCount = (int) Math.ceil(3.675D * preambleSampleCount);
        }
        // A sample rate within 1 of 3000 selects slowProfile; every other rate, including 11025,
        // uses profile.
        if ((AudioConfig.sampleRate > 2999.0D) && (AudioConfig.sampleRate < 3001.0D)) {
            return SignalDecoder.decode(data, AudioConfig.sampleRate, false, byteSampleCount,
                    preambleSampleCount, AudioConfig.slowProfile);
        }
        return SignalDecoder.decode(data, AudioConfig.sampleRate, false, byteSampleCount, preambleSampleCount,
                AudioConfig.profile);
    }
}
