// Stand-in for Ingenico's PCL utilities (com.ingenico.pclutilities.PclUtilities, vendor SDK, not served)
// and the paired iWL250 / Move5000 terminal behind them (a device): the app sends MIT protocol request
// frames (command.FrameBuilder's form) with sendMessage(); the terminal answers with reply frames, in the
// form mit.protocol.ProtocolResponse reads, to the message listener on the main thread. A card is put to
// the terminal with insert().
package com.ingenico.pclutilities;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import mitterminal.MitFrames;

public class PclUtilities {

    /** Frames the terminal sends back. */
    public interface MessageListener {
        void onMessage(String frame);
    }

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
        if (frame == null || frame.length() < 7 || frame.charAt(0) != MitFrames.STX
                || frame.charAt(frame.length() - 2) != MitFrames.ETX
                || MitFrames.lrc(frame.substring(1, frame.length() - 1)) != frame.charAt(frame.length() - 1)) {
            return false;
        }
        String code = frame.substring(5, 7);
        answer(code, MitFrames.fields(frame.substring(7, frame.length() - 2)));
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
        reply("71", "051", tlv, "0", track2, holder, MitFrames.tag(tlv, "9F26"), MitFrames.tag(tlv, "4F"), "CREDITO", maskedPan, expiry);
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
                    lastResult = "00".equals(MitFrames.value(fields, "A")) ? "00" : MitFrames.value(fields, "A");
                    display = "00".equals(lastResult) ? "APROBADA" : "RECHAZADA: " + lastResult;
                } else {
                    display = MitFrames.value(fields, "A");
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
        final String message = MitFrames.reply(code, values);
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onMessage(message);
                }
            }
        });
    }
}
