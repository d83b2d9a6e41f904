/*
 * Static helpers that convert between bytes and uppercase hex text and build command frames for
 * the reader. A frame is assembled with a trailing checksum from Checksum.calculate, then turned
 * into audio samples by AudioEncoder using the lengths and amplitudes in AudioSettings.
 */
package app.reader.adapter;

import java.io.ByteArrayOutputStream;

abstract class HexPacketBuilder {
    protected static final byte[] HEADER = new byte[]{-51, -47, -51, 31};
    private static char[] hexDigits = "0123456789ABCDEF".toCharArray();
    protected static EmvSwipeController deviceSession;

    protected static String byteToHex(byte value) {
        // High nibble first, with uppercase digits: 10 gives "0A" and -1 gives "FF".
        char[] chars = new char[]{hexDigits[(value & 255) >>> 4], hexDigits[value & 15]};
        return new String(chars);
    }

    protected static String bytesToHex(byte[] bytes) {
        // Byte i fills characters 2i and 2i+1, so {0x1F, 0xA0} gives "1FA0"; a null array throws
        // NullPointerException.
        char[] chars = new char[bytes.length << 1];
        for(int index = 0; index < bytes.length; ++index) {
            int unsigned = bytes[index] & 255;
            int position = index << 1;
            chars[position] = hexDigits[unsigned >>> 4];
            chars[position + 1] = hexDigits[unsigned & 15];
        }
        return new String(chars);
    }

    /**
     * The frame is 0xF1, command, subCommand and a checksum over those three bytes; write keeps
     * the low eight bits of 241, which is 0xF1.
     */
    protected static byte[] buildPacket(byte command, byte subCommand) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(241);
        packet.write(command);
        packet.write(subCommand);
        ByteArrayOutputStream checksumInput = new ByteArrayOutputStream();
        checksumInput.write(241);
        checksumInput.write(command);
        checksumInput.write(subCommand);
        packet.write(Checksum.calculate(checksumInput.toByteArray()));
        // The frame with its checksum is hex-encoded; the results are not used.
        ByteArrayOutputStream logStream = new ByteArrayOutputStream();
        logStream.write(checksumInput.toByteArray(), 0, checksumInput.size());
        logStream.write(Checksum.calculate(checksumInput.toByteArray()));
        bytesToHex(logStream.toByteArray());
        DebugLog.flush();
        bytesToHex(logStream.toByteArray());
        EmvSwipeController.idle();
        return encodeToAudio(packet.toByteArray());
    }

    protected static byte[] buildPacketWithData(byte command, byte subCommand, byte[] payload) {
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(command);
        packet.write(subCommand);
        // The length goes out as two big-endian bytes: a 300-byte payload writes 0x01 then 0x2C,
        // and lengths above 65535 keep only their low 16 bits. A null payload writes two zero
        // bytes and no data.
        packet.write(payload == null ? 0 : (byte)(payload.length >> 8));
        packet.write(payload == null ? 0 : (byte)payload.length);
        if (payload != null) {
            packet.write(payload, 0, payload.length);
        }
        // Unlike buildPacket, this frame has no 0xF1 lead byte; the checksum covers command,
        // subCommand, both length bytes and the payload.
        ByteArrayOutputStream checksumInput = new ByteArrayOutputStream();
        checksumInput.write(command);
        checksumInput.write(subCommand);
        checksumInput.write(payload == null ? 0 : (byte)(payload.length >> 8));
        checksumInput.write(payload == null ? 0 : (byte)payload.length);
        if (payload != null) {
            checksumInput.write(payload, 0, payload.length);
        }
        packet.write(Checksum.calculate(checksumInput.toByteArray()));
        // The frame with its checksum is hex-encoded; the results are not used.
        ByteArrayOutputStream logStream = new ByteArrayOutputStream();
        logStream.write(checksumInput.toByteArray(), 0, checksumInput.size());
        logStream.write(Checksum.calculate(checksumInput.toByteArray()));
        bytesToHex(logStream.toByteArray());
        DebugLog.flush();
        bytesToHex(logStream.toByteArray());
        EmvSwipeController.idle();
        return encodeToAudio(packet.toByteArray());
    }

    /**
     * Reads two characters per byte, so "1FA0" gives {0x1F, (byte)0xA0}. An odd length throws
     * StringIndexOutOfBoundsException on the last pair. A non-hex character counts as -1 from
     * Character.digit, which gives a wrong byte without an error.
     */
    protected static byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];
        for(int index = 0; index < length; index += 2) {
            bytes[index / 2] = (byte)((Character.digit(hex.charAt(index), 16) << 4) + Character.digit(hex.charAt(index + 1), 16));
        }
        return bytes;
    }

    /**
     * At a bit rate of 11025 both sizes are scaled by 3.675 and rounded up: a pilotLength of 100
     * gives 200, then 735.
     */
    private static byte[] encodeToAudio(byte[] data) {
        int length = AudioSettings.pilotLength * 2;
        int padding = AudioSettings.paddingLength;
        double value;
        if (AudioSettings.bitRate == 11025.0D) {
            value = (double)length;
            length = (int) Math.ceil(value * 3.675D);
            value = (double)padding;
            padding = (int) Math.ceil(value * 3.675D);
        }

        // The range test avoids an exact double comparison, so any bit rate within 1 of 3000 uses
        // amplitudeHigh.
        if (AudioSettings.bitRate > 2999.0D && AudioSettings.bitRate < 3001.0D) {
            return AudioEncoder.encodeSamples(data, AudioSettings.bitRate, false, length, padding, AudioSettings.amplitudeHigh);
        } else {
            return AudioEncoder.encodeSamples(data, AudioSettings.bitRate, false, length, padding, AudioSettings.amplitudeLow);
        }
    }
}
