// Stand-in for the BBPOS card reader at the phone's audio jack (a device), on its audio side: it
// hears the frames the phone plays (8-bit stereo) and answers the firmware-info request (command
// 80) through the microphone (16-bit mono), both in the biphase code of the SDK's AudioEncoder /
// AudioDecoder. It also holds the card the customer swipes or inserts, which the reader's end of
// the SDK's link (com.bbpos.bbdevice001.CommLink) reads, and the reader's one identity. The host
// feeds it the phone's audio: onAudioDataWritten (played) and readInByteArray (recorded).
package app.reader.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AudioJackReader {
    /**
     * Who the reader is, as the TLV it reports: product, model, firmware, bootloader and hardware
     * versions, uid and serial number.
     */
    public static final String IDENTITY = text("D3", "CHIPPER") + text("DF8328", "CHIPPER") + text("D7", "1.00.03")
            + text("D6", "1.00") + text("DF12", "1.0") + "D8080011223344556677" + text("DF826E", "CHB100000001");

    private static volatile AudioJackReader plugged;

    /** Every frame heard, in order; frames to send instead of the firmware answer (broken ones, for tests). */
    final List<byte[]> heard = new CopyOnWriteArrayList<>();
    final List<byte[]> replacements = new CopyOnWriteArrayList<>();
    private final AudioDecoder decoder = new AudioDecoder(AudioDecoder.DecodeMode.SILENCE, AudioSettings.decodeThreshold,
            44100, (int) AudioSettings.bitRate, null, null);
    private final ConcurrentLinkedQueue<Byte> microphone = new ConcurrentLinkedQueue<>();
    volatile int bytesRead = 0;

    /** The track data of a swipe not read yet; the number of the chip card in the slot. */
    private String swiped;
    private String inserted;
    private boolean waiting;

    /** The reader plugged into the phone, or null. */
    public static AudioJackReader plugged() {
        return plugged;
    }

    /** Plugs the reader in: the phone announces a headset with a microphone (sticky, as it does). */
    public void plugIn(Context context) {
        plugged = this;
        context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
    }

    /** The customer swipes a card with this track data. */
    public synchronized void swipe(String track) {
        swiped = track;
        notifyAll();
    }

    /** The customer inserts a chip card with this number; it stays in the slot. */
    public synchronized void insert(String number) {
        inserted = number;
        notifyAll();
    }

    /** Whether the reader is checking for a card that has not come yet. */
    public synchronized boolean isWaitingForCard() {
        return waiting;
    }

    /**
     * The card check: waits for a card. A swipe is read once and gives its track data; a chip
     * card gives null (its number is insertedNumber()).
     */
    public synchronized String awaitCard() throws InterruptedException {
        waiting = true;
        try {
            while (swiped == null && inserted == null) {
                wait();
            }
        } finally {
            waiting = false;
        }
        String track = swiped;
        swiped = null;
        return track;
    }

    /** The number of the chip card in the slot, or null. */
    public synchronized String insertedNumber() {
        return inserted;
    }

    /** Audio the phone played to the reader. */
    public void onAudioDataWritten(AudioTrack track, byte[] audio, AudioFormat format) {
        for (int i = 0; i + 1 < audio.length; i += 2) {
            hear((short) (((audio[i] & 0xff) - 128) << 8));
        }
        for (int i = 0; i < 1000; i++) {
            hear((short) 0);
        }
    }

    private void hear(short sample) {
        if (!decoder.addSample(sample)) {
            return;
        }
        byte[] frame = decoder.getDecodedData();
        heard.add(frame);
        if (frame.length >= 7 && frame[0] == 80 && frame[6] == -6) {
            if (replacements.isEmpty()) {
                // The identity with the packet format and largest packet, framed again inside the
                // data with its own length and check byte.
                byte[] info = HexPacketBuilder.hexToBytes(IDENTITY + "D40101" + "DF3A01F0");
                byte[] inner = concat(new byte[]{80, 1, 0, (byte) (info.length >> 8), (byte) info.length}, info);
                inner = concat(inner, new byte[]{Checksum.calculate(inner)});
                say(frame(80, 1, Arrays.copyOfRange(inner, 2, inner.length)));
            } else {
                for (byte[] replacement : replacements) say(replacement);
                replacements.clear();
            }
        }
    }

    private static byte[] concat(byte[] first, byte[] second) {
        byte[] both = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    static byte[] frame(int command, int sub, byte[] data) {
        byte[] frame = new byte[data.length + 5];
        frame[0] = (byte) command;
        frame[1] = (byte) sub;
        frame[2] = (byte) (data.length >> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        frame[frame.length - 1] = Checksum.calculate(Arrays.copyOf(frame, frame.length - 1));
        return frame;
    }

    private void say(byte[] frame) {
        byte[] stereo = AudioEncoder.encodeSamples(frame, AudioSettings.decodeBaudRate, false, 400, 400, 100);
        // A frame reaches the microphone whole: a read never finds half of it and silence after.
        synchronized (microphone) {
            for (int i = 0; i + 1 < stereo.length; i += 2) {
                int sample = ((stereo[i] & 0xff) - 128) << 8;
                microphone.add((byte) sample);
                microphone.add((byte) (sample >> 8));
            }
        }
    }

    /** What the phone's microphone records: the reader's answers, silence between them. */
    public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
        if (microphone.isEmpty()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException ignored) {
            }
        }
        synchronized (microphone) {
            for (int i = 0; i < size; i++) {
                Byte value = microphone.poll();
                buffer[offset + i] = value == null ? 0 : value;
            }
        }
        bytesRead += size;
        return size;
    }

    private static String text(String tag, String value) {
        return tag + HexPacketBuilder.byteToHex((byte) value.length()) + HexPacketBuilder.bytesToHex(value.getBytes());
    }
}
