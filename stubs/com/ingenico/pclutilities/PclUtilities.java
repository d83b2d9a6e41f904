// Stand-in for Ingenico's PCL utilities (com.ingenico.pclutilities.PclUtilities, vendor SDK, not served)
// and the paired iWL250 / Move5000 terminal behind them (a device): the app sends MIT protocol request
// frames (command.FrameBuilder's form) with sendMessage(); the terminal answers with reply frames, in the
// form mit.protocol.ProtocolResponse reads, to the message listener on the main thread. A card is put to
// the terminal with insert().
package com.ingenico.pclutilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class PclUtilities {

    /** Frames the terminal sends back. */
    public interface MessageListener {
        void onMessage(String frame);
    }

    private static final char STX = 2;
    private static final char ETX = 3;
    private static final char FS = 28;

    private static PclUtilities active;

    private final Context context;
    private final String packageName;
    private final String pairingFileName;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MessageListener listener;

    // The terminal's state.
    private String display = "";
    private boolean waitingCard;
    private boolean awaitingHost;
    private String lastResult;

    public PclUtilities(Context context, String packageName, String pairingFileName) {
        this.context = context;
        this.packageName = packageName;
        this.pairingFileName = pairingFileName;
        active = this;
    }

    /** The link most recently created (for the code that puts a card to its terminal). */
    public static PclUtilities getActive() {
        return active;
    }

    public void setMessageListener(MessageListener listener) {
        this.listener = listener;
    }

    /** Sends a request frame to the terminal; false when the frame is not one (no STX/ETX or a bad LRC). */
    public synchronized boolean sendMessage(String frame) {
        if (frame == null || frame.length() < 7 || frame.charAt(0) != STX || frame.charAt(frame.length() - 2) != ETX
                || lrc(frame.substring(1, frame.length() - 1)) != frame.charAt(frame.length() - 1)) {
            return false;
        }
        String code = frame.substring(5, 7);
        Map<String, String> fields = new HashMap<>();
        for (String field : frame.substring(7, frame.length() - 2).split(String.valueOf(FS))) {
            if (!field.isEmpty()) {
                fields.put(field.substring(0, 1), field.substring(1));
            }
        }
        answer(code, fields);
        return true;
    }

    /** Text on the terminal's screen. */
    public synchronized String getDisplay() {
        return display;
    }

    /** "00" when the last card ended approved, else the host's code it ended with; null before. */
    public synchronized String getLastResult() {
        return lastResult;
    }

    /**
     * A chip card inserted while the terminal waits for one: tlv is its EMV data (9F26 cryptogram and
     * 4F application go out as ARQC and AID), expiry MMYY. False when no card is awaited.
     */
    public synchronized boolean insert(String tlv, String track2, String maskedPan, String holder, String expiry) {
        if (!waitingCard) {
            return false;
        }
        waitingCard = false;
        awaitingHost = true;
        display = "PROCESANDO";
        reply("71", "051", tlv, "0", track2, holder, tag(tlv, "9F26"), tag(tlv, "4F"), "CREDITO", maskedPan, expiry);
        return true;
    }

    private void answer(String code, Map<String, String> fields) {
        switch (code) {
            case "56":
                reply("56", "INGENICO", "IWL250", "IWL250-7731-0042", "11.16.5", "1", "1", "1", "1", "0", "1", "1", "1", "1");
                break;
            case "59":
                reply("59", "00");
                break;
            case "71":
                if (awaitingHost) {
                    // The host's answer (field A) ends the EMV cycle on the card.
                    awaitingHost = false;
                    lastResult = "00".equals(value(fields, "A")) ? "00" : value(fields, "A");
                    display = "00".equals(lastResult) ? "APROBADA" : "RECHAZADA: " + lastResult;
                } else {
                    display = value(fields, "A");
                    waitingCard = true;
                }
                reply("81", display);
                break;
            default:
                reply(code, "00");
                break;
        }
    }

    private void reply(String code, String... values) {
        StringBuilder body = new StringBuilder("R").append(code);
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                body.append(FS);
            }
            body.append((char) ('A' + i)).append(values[i] == null ? "" : values[i]);
        }
        String frame = String.format("%03d", body.length()) + body + ETX;
        final String message = STX + frame + lrc(frame);
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }

    private static char lrc(String frame) {
        char lrc = 0;
        for (int i = 0; i < frame.length(); i++) {
            lrc ^= frame.charAt(i);
        }
        return lrc;
    }

    private static String value(Map<String, String> fields, String tag) {
        String value = fields.get(tag);
        return value == null ? "" : value;
    }

    /** Value of a top-level BER-TLV tag of hex data; "" when absent. */
    private static String tag(String hex, String wanted) {
        int i = 0;
        try {
            while (i + 4 <= hex.length()) {
                int first = Integer.parseInt(hex.substring(i, i + 2), 16);
                String tag = hex.substring(i, i += 2);
                if ((first & 0x1F) == 0x1F) {
                    tag += hex.substring(i, i += 2);
                }
                int length = Integer.parseInt(hex.substring(i, i += 2), 16);
                String value = hex.substring(i, i += 2 * length);
                if (tag.equalsIgnoreCase(wanted)) {
                    return value;
                }
            }
        } catch (RuntimeException malformed) {
            // the rest is not TLV
        }
        return "";
    }
}
