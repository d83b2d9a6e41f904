// Stand-in for the Verifone VX820 PIN pad (a device, no served SDK) at the other end of the USB serial
// line that app.usb.UsbSerialPort drives: it reads the MIT protocol request frames written to the port
// (command.FrameBuilder's form) and queues its reply frames, one per read, in the form that
// mit.protocol.ProtocolResponse reads. A card is put to it with insert() (chip) or swipe(); the tracks
// go out as read.
package verifone;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;

import mitterminal.MitFrames;

public class Vx820Terminal {

    private final String serialNumber;
    private final Deque<String> replies = new ArrayDeque<>();
    private final StringBuilder line = new StringBuilder();
    private String display = "";
    private boolean waitingCard;
    private boolean awaitingHost;
    private String lastResult;

    public Vx820Terminal(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    /** Bytes the host writes to the port: every complete frame with a good LRC is answered. */
    public synchronized void receive(byte[] data, int length) {
        line.append(new String(data, 0, length, StandardCharsets.ISO_8859_1));
        int start;
        while ((start = line.indexOf(String.valueOf(MitFrames.STX))) >= 0 && line.length() >= start + 4) {
            int size;
            try {
                size = Integer.parseInt(line.substring(start + 1, start + 4));
            } catch (NumberFormatException e) {
                line.delete(0, start + 1);
                continue;
            }
            int end = start + 4 + size;
            if (line.length() < end + 2) {
                return;
            }
            String frame = line.substring(start + 1, end + 1);
            char lrc = line.charAt(end + 1);
            line.delete(0, end + 2);
            if (frame.charAt(frame.length() - 1) != MitFrames.ETX || MitFrames.lrc(frame) != lrc) {
                continue;
            }
            answer(frame.substring(3, 4), frame.substring(4, 6), MitFrames.fields(frame.substring(6, frame.length() - 1)));
        }
    }

    /** Copies the next reply frame into buffer and returns its length; 0 when there is none. */
    public synchronized int transmit(byte[] buffer) {
        String reply = replies.poll();
        if (reply == null) {
            return 0;
        }
        byte[] bytes = reply.getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(bytes, 0, buffer, 0, bytes.length);
        return bytes.length;
    }

    /** Text on the terminal's screen. */
    public synchronized String getDisplay() {
        return display;
    }

    /** "00" when the last card ended approved by its issuer, else the code it ended with; null before. */
    public synchronized String getLastResult() {
        return lastResult;
    }

    /**
     * A chip card inserted while the terminal waits for one: tlv is the card's EMV data (its 9F26
     * cryptogram and 4F application go out as ARQC and AID), expiry MMYY. False when no card is awaited.
     */
    public synchronized boolean insert(String tlv, String track2, String maskedPan, String holder, String expiry) {
        if (!waitingCard) {
            return false;
        }
        waitingCard = false;
        awaitingHost = true;
        display = "PROCESANDO";
        reply("71", "051", tlv, "0", track2, holder, MitFrames.tag(tlv, "9F26"), MitFrames.tag(tlv, "4F"), "CREDITO", maskedPan, expiry);
        return true;
    }

    /** A swiped card while the terminal waits for one (expiry MMYY). False when no card is awaited. */
    public synchronized boolean swipe(String tracks, String maskedPan, String holder, String expiry) {
        if (!waitingCard) {
            return false;
        }
        waitingCard = false;
        display = "PROCESANDO";
        reply("71", "021", tracks, "", "1", "0", maskedPan, expiry, holder);
        return true;
    }

    private void answer(String type, String code, Map<String, String> fields) {
        if (!"C".equals(type)) {
            return;
        }
        switch (code) {
            case "56":
                reply("56", "VERIFONE", "VX820", serialNumber, "1.0.3", "1", "0", "1", "1", "0", "1", "1", "0", "0");
                break;
            case "50":
                // A text from the host while a card waits for its answer (a declined or failed sale)
                // ends that card's cycle: once the card is out the pad is idle again.
                awaitingHost = false;
                display = MitFrames.value(fields, "A");
                reply("50", "00");
                break;
            case "71":
                if (awaitingHost) {
                    // The host's answer for the card read: its response code ends the EMV cycle.
                    awaitingHost = false;
                    lastResult = "00".equals(MitFrames.value(fields, "A")) ? "00" : "05";
                    display = "00".equals(lastResult) ? "APROBADA RETIRE TARJETA" : "DECLINADA RETIRE TARJETA";
                    reply("71", "051", lastResult);
                } else {
                    display = MitFrames.value(fields, "A");
                    waitingCard = true;
                    reply("81", display);
                }
                break;
            default:
                reply(code, "00");
                break;
        }
    }

    private void reply(String code, String... values) {
        replies.add(MitFrames.reply(code, values));
    }
}
