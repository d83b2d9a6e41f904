// Stands in for the SDK's link to the card reader (audio jack / USB / Bluetooth transport) and for
// the reader on its far end. Frames the SDK sends come in through send(); the reader's answers go
// back, as well-formed frames, through CommandQueue.processResponse on the reader's own thread.
// The reader is the one plugged into the audio jack (app.reader.adapter.AudioJackReader): its
// identity, and the card the customer swipes or inserts there.
package com.bbpos.bbdevice001;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.reader.adapter.AudioJackReader;

final class CommLink {
    /**
     * Link mode codes sent under DF39.
     */
    protected static final Hashtable<BBDeviceController.ActiveFunction, String> modeTags = new Hashtable<>();

    static {
        modeTags.put(BBDeviceController.ActiveFunction.NONE, "00");
        modeTags.put(BBDeviceController.ActiveFunction.AUDIO, "01");
        modeTags.put(BBDeviceController.ActiveFunction.USB, "02");
    }

    /**
     * Every frame the SDK sent, in order (for tests); frames waiting to replace the reader's next
     * answer (for tests of broken frames).
     */
    static final List<byte[]> sent = new CopyOnWriteArrayList<>();
    static final List<byte[]> pendingAnswers = new CopyOnWriteArrayList<>();

    private final BBDeviceController device;
    private final CommandQueue queue;
    private final BBDeviceController.ActiveFunction mode;
    protected volatile boolean audioReady = false;
    /**
     * Over audio: frames lead with a doubled preamble; frames play at AudioConfig.outputFrequency
     * instead of 3000; how long the last frame plays (ms).
     */
    protected static volatile boolean longPreamble = false;
    protected volatile boolean useOutputFrequency = false;
    protected volatile int sendDuration = 0;
    private volatile boolean open = true;

    /**
     * A chip card's payment applications (AID, label).
     */
    private static final String[][] APPLICATIONS = { { "A0000000031010", "CREDITO" }, { "A0000000032010", "DEBITO" } };

    private enum Step {
        NONE, AMOUNT, SELECT, ONLINE
    }

    /**
     * The transaction on the card: where it stands, the card's number and its amount fields.
     */
    private Step step = Step.NONE;
    private String number;
    private String amount;
    private int selected = -1;

    /**
     * Time a frame takes over the link before the reader has it.
     */
    private static final long TRAVEL_MS = 5;
    private final ExecutorService reader = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "card reader");
            thread.setDaemon(true);
            return thread;
        }
    });

    protected CommLink(BBDeviceController device, CommandQueue queue, BBDeviceController.ActiveFunction mode,
            BluetoothSocket bluetoothSocket, BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic,
            PipedInputStream pis, boolean disableAutoSendHeartbeat, Object micAudioDevice, Hashtable<Object, Object> audioConfig,
            InputStream audioInputStream, OutputStream audioOutputStream, PipedInputStream observedIn, PipedOutputStream observedOut) {
        this.device = device;
        this.queue = queue;
        this.mode = mode;
    }

    protected BBDeviceController.ActiveFunction getMode() {
        return mode;
    }

    protected void initAudio() {
        audioReady = open;
    }

    protected static void reset() {
        pendingAnswers.clear();
    }

    protected void close() {
        open = false;
        audioReady = false;
        reader.shutdownNow();
    }

    /**
     * The reader takes the frame and answers it, one frame at a time in the order sent, after the
     * frame has crossed the link.
     */
    protected void send(ApduCommand command) {
        final byte[] frame = command.toBytes();
        sent.add(frame);
        if (!open) {
            return;
        }
        reader.execute(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(TRAVEL_MS);
                } catch (InterruptedException e) {
                    return;
                }
                if (open) {
                    answer(frame);
                }
            }
        });
    }

    protected void setSendDuration(int duration) {
        sendDuration = duration;
    }

    /**
     * Bytes that came in over a stream transport (serial port, pipe): every whole frame goes to
     * the queue as the reader's answer; a frame cut short waits for the rest.
     */
    private final java.io.ByteArrayOutputStream incoming = new java.io.ByteArrayOutputStream();

    protected synchronized void onDataReceived(byte[] data) {
        incoming.write(data, 0, data.length);
        byte[] buffer = incoming.toByteArray();
        int start = 0;
        while (buffer.length - start > 5) {
            int size = ((buffer[start + 3] & 0xff) << 8 | buffer[start + 4] & 0xff) + 6;
            if (buffer.length - start < size) {
                break;
            }
            queue.processResponse(Arrays.copyOfRange(buffer, start, start + size), false);
            start += size;
        }
        incoming.reset();
        incoming.write(buffer, start, buffer.length - start);
    }

    private void reply(byte[] code, int resultCode, String tlv) {
        byte[] frame = !pendingAnswers.isEmpty() ? pendingAnswers.remove(0)
                : new ApduCommand(code, (byte) 0, (byte) resultCode, HexUtil.hexToBytes(tlv)).toBytes();
        queue.processResponse(frame, false);
    }

    private static String tlv(String tag, String valueHex) {
        return tag + HexUtil.encodeLength(valueHex.length() / 2) + valueHex;
    }

    private static String text(String tag, String value) {
        return tlv(tag, HexUtil.toHex(value.getBytes()));
    }

    private void answer(byte[] frame) {
        // The reader checks the frame as the SDK does: length, then the closing check byte.
        int length = frame.length > 5 ? ((frame[3] & 0xff) << 8 | frame[4] & 0xff) : -1;
        if (length < 0 || frame.length != length + 6
                || Checksum.compute(Arrays.copyOf(frame, length + 5)) != frame[length + 5]) {
            reply(new byte[] { frame.length > 2 ? frame[1] : 0, frame.length > 2 ? frame[2] : 0 }, 15, "");
            return;
        }
        ApduCommand command = new ApduCommand(frame);
        byte[] code = command.getCode();
        List body = AppConfig.toTlvList(HexUtil.toHex(command.getData()));
        if (isAck(code)) {
            // Acknowledgements of the reader's own events need no answer.
        } else if (Arrays.equals(code, CommandBytes.DEVICE_INFO)) {
            reply(CommandBytes.DEVICE_INFO, 0, AudioJackReader.IDENTITY + text("DF8239", "3.90") + tlv("DA", "00") + tlv("DB", "00"));
        } else if (Arrays.equals(code, CommandBytes.CHECK_CARD)) {
            String mode = AppConfig.findTag(body, "DF0E").value;
            // Waiting for the card in the mode asked for (SWIPE_OR_INSERT when none), then the
            // card that comes: an inserted chip card, or a swipe with its track data (format id,
            // text, check byte) and masked number.
            reply(CommandBytes.CHECK_CARD_RESULT, 0, tlv("DF0E", mode == null ? "03" : mode));
            String track;
            try {
                track = AudioJackReader.plugged().awaitCard();
            } catch (InterruptedException e) {
                return;
            }
            if (track == null) {
                reply(CommandBytes.CARD_RESULT, 0, tlv("DF50", "01"));
                return;
            }
            byte[] block = ("\0" + track + "\0").getBytes();
            block[block.length - 1] = Checksum.compute(Arrays.copyOf(block, block.length - 1));
            Matcher pan = Pattern.compile("\\d+").matcher(track);
            reply(CommandBytes.CARD_RESULT, 0, tlv("DF50", "02") + tlv("DF41", HexUtil.toHex(block))
                    + text("C4", masked(pan.find() ? pan.group() : "")));
        } else if (Arrays.equals(code, CommandBytes.START_EMV)) {
            // The transaction starts on the inserted card (none: not a chip card); without an
            // amount the reader asks for one, with it the card's applications are offered.
            reply(CommandBytes.TRANSACTION_STATUS, 0, "");
            number = AudioJackReader.plugged().insertedNumber();
            if (number == null) {
                reply(CommandBytes.TRANSACTION_RESULT, 0, tlv("DF2A", "05"));
                return;
            }
            amount = amountOf(body);
            selected = -1;
            if (amount == null) {
                step = Step.AMOUNT;
                reply(CommandBytes.READY_EVENT, 0, "");
            } else {
                offerApplications();
            }
        } else if (Arrays.equals(code, CommandBytes.SET_AMOUNT) || Arrays.equals(code, CommandBytes.AMOUNT_COMMAND)) {
            String given = amountOf(body);
            if (given == null || step != Step.AMOUNT) {
                reply(CommandBytes.AMOUNT_RESULT, 0, tlv("DE", "01"));
                return;
            }
            amount = given;
            reply(CommandBytes.AMOUNT_RESULT, 0, tlv("DE", "00"));
            offerApplications();
        } else if (Arrays.equals(code, CommandBytes.SET_VALUE) && step == Step.SELECT) {
            String index = AppConfig.findTag(body, "DF24").value;
            int chosen = index == null ? -1 : Integer.parseInt(index, 16);
            if (chosen < 0 || chosen >= APPLICATIONS.length) {
                reply(code, 12, "");
                return;
            }
            selected = chosen;
            reply(CommandBytes.APP_LIST_STATUS, 0, "");
            // The card asks to go online (ARQC): the data the host needs to authorise it.
            step = Step.ONLINE;
            reply(CommandBytes.DATA_EVENT, 0, tlv("DF3B", tlv("4F", APPLICATIONS[selected][0])
                    + text("50", APPLICATIONS[selected][1]) + tlv("5A", number.length() % 2 == 0 ? number : number + "F")
                    + text("C4", masked(number)) + amount + tlv("9F27", "80")));
        } else if (Arrays.equals(code, CommandBytes.SEND_DATA) && step == Step.ONLINE) {
            // The host's answer: authorisation response code 8A "00" approves, any other declines.
            List response = AppConfig.toTlvList(AppConfig.findTag(body, "DF3B").value);
            String responseCode = AppConfig.findTag(response, "8A").value;
            reply(CommandBytes.DATA_STATUS, 0, "");
            step = Step.NONE;
            String authorised = AppConfig.findTag(AppConfig.toTlvList(amount), "9F02").value;
            reply(CommandBytes.TRANSACTION_RESULT, 0, "3030".equals(responseCode)
                    ? tlv("DF2A", "00") + tlv("9F04", authorised) : tlv("DF2A", "02"));
        } else if (Arrays.equals(code, CommandBytes.WRITE_RECORD)) {
            // One APDU of a batch, for the card to answer.
            String apdu = AppConfig.findTag(body, "DF2B").value;
            reply(CommandBytes.APDU_SCRIPT_RESULT, 0, tlv("DF2C", cardResponse(apdu == null ? "" : apdu)));
        } else {
            reply(code, 13, "");
        }
    }

    /**
     * The amount fields (9F02 amount, 9F03 cashback, 5F2A currency, 9C type) of a command, or
     * null when it carries no amount.
     */
    private static String amountOf(List body) {
        if (AppConfig.findTag(body, "9F02").value == null) {
            return null;
        }
        String fields = "";
        for (String tag : new String[] { "9F02", "9F03", "5F2A", "9C" }) {
            String value = AppConfig.findTag(body, tag).value;
            if (value != null) {
                fields += tlv(tag, value);
            }
        }
        return fields;
    }

    /**
     * The card number as the reader shows it: all but the last four digits hidden.
     */
    private static String masked(String number) {
        return number.replaceAll("\\d(?=\\d{4})", "*");
    }

    private void offerApplications() {
        step = Step.SELECT;
        String names = "";
        for (String[] application : APPLICATIONS) {
            names += HexUtil.toHex(application[1].getBytes()) + "00";
        }
        reply(CommandBytes.APP_LIST, 0, tlv("DF27", names) + tlv("DF3E", "00"));
    }

    /**
     * The chip's answer to an APDU: SELECT by name of one of its applications gives the FCI and
     * 9000, of another name 6A82 (not found); other instructions 6D00 (not supported).
     */
    private static String cardResponse(String apdu) {
        String header = apdu.length() >= 8 ? apdu.substring(0, 8).toUpperCase() : "";
        if (header.equals("00A40400") && apdu.length() >= 10) {
            String name = apdu.substring(10, Math.min(apdu.length(), 10 + 2 * Integer.parseInt(apdu.substring(8, 10), 16)));
            for (String[] application : APPLICATIONS) {
                if (application[0].equalsIgnoreCase(name)) {
                    String proprietary = text("50", application[1]);
                    return tlv("6F", tlv("84", application[0]) + tlv("A5", proprietary)) + "9000";
                }
            }
            return "6A82";
        }
        return "6D00";
    }

    private static boolean isAck(byte[] code) {
        for (java.lang.reflect.Field field : CommandBytes.class.getDeclaredFields()) {
            if (field.getName().endsWith("_ACK")) {
                try {
                    if (Arrays.equals((byte[]) field.get(null), code)) {
                        return true;
                    }
                } catch (IllegalAccessException ignored) {
                }
            }
        }
        return false;
    }
}
