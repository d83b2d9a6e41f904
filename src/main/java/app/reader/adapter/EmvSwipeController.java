/*
 * Drives a card reader either over the headset audio link or, in external mode, through a
 * BBDeviceController, and relays every reader event to a single listener on the main thread.
 * Request methods check the link state, the headset plug and the busy flag on the caller's thread,
 * then start a worker thread that first calls waitForDeviceReady. That method asks the device once
 * for ackData and blocks on responseLock until setAckData, handleResponse or a COMM_ERROR in
 * onError wakes it. In internal mode, byte payloads are queued through sendPacket, and replies
 * come back through handleResponse, handleCommandResponse and the onXxx callbacks, which log and
 * post to the listener through mainHandler. Every field except the connection state is static and
 * shared across instances, and the constructor resets all of them. Most requests are refused until
 * startAudioMode or startAudioSession moves the state off NONE, and close nulls the headset
 * receiver so that later guarded calls throw.
 */
package app.reader.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;
import com.bbpos.bbdevice001.BBDeviceController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

class EmvSwipeController {
    /**
     * Source buffer that sendNextDataChunk cuts into 240-byte chunks, one per command 104 round
     * trip.
     */
    private static byte[] pendingData;
    /**
     * Batch-exchange input as given to loadTagTable: keys are sorted and read as Integer, and
     * values are String arrays. In external mode the whole table goes to batchExchangeApdu in one
     * call, and sendNextLogEntry treats a null table as nothing left to send.
     */
    protected static Hashtable tagTable;
    /**
     * Extra elements of the entry whose code is "15", sent one by one by sendNextLogEntry after
     * all tags. When this is null, handleViposApduResponse treats a reply as a single exchange and
     * forwards it directly.
     */
    protected static String[] logEntries;
    /**
     * Sorted keys of tagTable. tagOrder[i] is the key under which the reply to tagValues[i] is
     * stored in resultTable.
     */
    private static int[] tagOrder;
    /**
     * Per-key payload strings, built by joining the first three elements of each entry in key
     * order.
     */
    private static String[] tagValues;
    /**
     * Index of the tag being sent or awaiting its reply. loadTagTable resets it to 0 and
     * handleCommandResponse advances it.
     */
    private static int tagIndex;
    /**
     * Next log entry to send. It is incremented on the worker thread right after the entry is
     * read.
     */
    private static int logIndex;
    /**
     * Replies keyed by tag key. The table goes to the listener when a reply fails the "9000"
     * ending check or when no log entry remains.
     */
    private static Hashtable resultTable;
    /**
     * When true, onReturnEmvCardDataResult reduces the card data to a cleaned masked number
     * instead of forwarding the raw TLV. The constructor sets it false.
     */
    private static boolean maskPan;
    private static Context context;
    /**
     * Created in the constructor, so every listener callback and every volume retry runs on the
     * looper of the thread that built the controller.
     */
    private static Handler mainHandler;
    /**
     * Queue for internal-mode packets; sendPacket, sendPlainCommand and sendCommandWithFlag all
     * enqueue here.
     */
    private static PacketSender commandChannel;
    /**
     * Audio input side. Its error counter is zeroed on each sendPacket, and it is started and
     * stopped together with the audio mode.
     */
    private static AudioRecorder audioSession;
    /**
     * Tracks the command in flight. Most internal commands reset it before building their payload,
     * and handleOutgoingCommand feeds packets to it.
     */
    private static OtaController commandTracker;
    /**
     * Registered in the constructor and nulled in close. A null value is what checkNotDeleted
     * treats as a deleted controller.
     */
    private static HeadsetPlugReceiver headsetReceiver;
    /**
     * Single listener shared by all instances. Every callback reaches it only through a post on
     * mainHandler.
     */
    protected static EmvSwipeController2.EmvSwipeControllerListener listener;
    /**
     * Set by openDevice and cleared by close, closeDevice and the unplug path of the headset
     * receiver. It is read only while externalMode is true.
     */
    protected static BBDeviceController deviceController;
    /**
     * Bytes to encrypt, set from hex by encryptData or encryptHexData and cut into chunks by
     * sendEncryptedChunk.
     */
    private static byte[] pendingEncryptedData;
    /**
     * Monitor for waitForDeviceReady; setAckData, handleResponse and onError call notifyAll on it.
     */
    protected static final Object responseLock = new Object();
    /**
     * Counts COMM_ERROR wake-ups, guarded by responseLock, so that waitForDeviceReady does not
     * wait for one that came before it.
     */
    private static int wakeCount = 0;
    protected static byte[] encodedPrefix = new byte[]{(byte) 67, (byte) 66, (byte) 47, (byte) 78, (byte) 111, (byte) 80, (byte) 97};
    /**
     * Last value passed to updatePlugState. The headset receiver tells the listener about plug and
     * unplug events only while this is true.
     */
    private static boolean devicePlugged = false;
    /**
     * Reply to the readiness request. Null means the next worker thread must ask the device first,
     * and startTransaction compares a non-null value against thresholds to choose its packet
     * layout. The headset unplug path sets it back to null.
     */
    protected static byte[] ackData = null;
    /**
     * When true, requests are forwarded to deviceController, and the headset, busy and deletion
     * checks are skipped.
     */
    protected static boolean externalMode = false;
    /**
     * Set by openDevice when busy mode is active, so that stopping the audio link in close or
     * stopAudioMode does not end the busy session.
     */
    protected static boolean keepAudioMode = false;
    /**
     * True only while openDevice calls stopAudioMode. It suppresses the OTA notification and, in
     * internal mode, keeps state at AUDIO.
     */
    protected static boolean audioRestarting = false;
    protected static double pendingValue = 0.0;
    /**
     * Music-stream volume captured by the constructor and put back by close.
     */
    private static int originalVolume = 0;
    /**
     * Set by cancelPendingCommand. While it is true, handleResponse and handleOutgoingCommand
     * ignore traffic; the next sendPacket clears it.
     */
    private static boolean cancelled = false;
    /**
     * Number of applications offered by the last onRequestSelectApplication. It stays -1 until
     * then, which makes selectIndex reject every index.
     */
    private static int appCount = -1;
    /**
     * Set when the device asked for the amount before one was stored. setAmounts then sends the
     * data as soon as it stores a valid amount.
     */
    private static boolean amountRequested = false;
    /**
     * The amount, cashback and currency fields are read by buildTransactionData. "." is the
     * decimal separator, and the fraction must not be longer than the currency's digit count.
     */
    private static String amountText = "0";
    private static String cashbackText = "0";
    private static String currencyCode = "";
    /**
     * A non-null type means an amount is stored and ready to send. Each sender sets it back to
     * null once the data has gone out.
     */
    private static EmvSwipeController2.TransactionType transactionType = null;
    /**
     * Zero-based index of the next 240-byte chunk, shared by sendNextDataChunk and
     * sendEncryptedChunk. encryptData and encryptHexData reset it to 0.
     */
    private static int chunkIndex = 0;
    protected static boolean sessionActive = false;
    /**
     * Set when handleResponse sees status -16. Every response and every sendPacket clear it.
     */
    protected static boolean commandPending = false;
    protected static final byte[] MARKER_BYTES = {-30, -104, -30, 49};
    /**
     * The only per-instance field. It stays NONE until startAudioMode or startAudioSession switch
     * it to AUDIO, and while it is NONE most requests report COMM_LINK_UNINITIALIZED.
     */
    private EmvSwipeController2.ConnectionType state = EmvSwipeController2.ConnectionType.NONE;

    /**
     * Resets every static field, so creating a second controller discards the first one's stored
     * amounts, batch state and readiness data. It also hands itself and its helpers to
     * HexPacketBuilder and AudioSettings, swaps the headset receiver, and records the current
     * music-stream volume for close to restore.
     */
    protected EmvSwipeController(Context appContext, EmvSwipeController2.EmvSwipeControllerListener controllerListener) {
        context = appContext.getApplicationContext();
        listener = controllerListener;
        // Runs before audioSession and commandChannel are replaced. On the first construction they
        // are still null, which is why refreshVolumeSettings null-checks them.
        refreshVolumeSettings(false);
        DebugLog.init();
        HexPacketBuilder.deviceSession = this;
        mainHandler = new Handler();
        commandChannel = new PacketSender(this, appContext);
        audioSession = new AudioRecorder(this);
        commandTracker = new OtaController(this);
        ackData = null;
        externalMode = false;
        keepAudioMode = false;
        pendingValue = 0.0;
        cancelled = false;
        devicePlugged = false;
        appCount = -1;
        amountRequested = false;
        amountText = "";
        cashbackText = "";
        currencyCode = "";
        transactionType = null;
        pendingEncryptedData = null;
        chunkIndex = 0;
        sessionActive = false;
        commandPending = false;
        tagTable = null;
        logEntries = null;
        tagOrder = null;
        tagValues = null;
        tagIndex = 0;
        logIndex = 0;
        resultTable = null;
        maskPan = false;
        AudioSettings.controller = this;
        AudioSettings.commandChannel = commandChannel;
        AudioSettings.audioSession = audioSession;
        AudioSettings.context = appContext;
        // A receiver left by an earlier instance is unregistered so that only one receiver handles
        // headset broadcasts; failures here are ignored.
        HeadsetPlugReceiver previousReceiver = headsetReceiver;
        if (previousReceiver != null) {
            try {
                context.unregisterReceiver(previousReceiver);
            } catch (Exception ignored) {
            }
        }
        // Stream 3 is AudioManager.STREAM_MUSIC. Every volume change in this class targets that
        // stream, and close restores this value.
        originalVolume = ((AudioManager) context.getSystemService("audio")).getStreamVolume(3);
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        headsetReceiver = new HeadsetPlugReceiver(this);
        context.registerReceiver(headsetReceiver, filter);
    }

    protected static void onReturnNfcDataResult(EmvSwipeController2.DeviceStatus status, String data, int dataLength) {
        DebugLog.log("[EmvSwipe] [onReturnNfcDataResult] nfcDataExchangeStatus : " + status + ", data : " + data + ", dataLength : " + dataLength);
    }

    protected static void onReturnPowerOffNfcResult(boolean isSuccess) {
        DebugLog.log("[EmvSwipe] [onReturnPowerOffNfcResult] isSuccess : " + isSuccess);
    }

    /**
     * Used by onReturnEmvCardDataResult to read the maskedPAN entry out of a TLV string.
     */
    protected static Hashtable parseTlvTable(String tlv) {
        return DeviceConfig.parseTlv(tlv);
    }

    protected static void idle() {
    }

    /**
     * Clears the error counter, the pending flag and the cancelled flag before queueing, so a send
     * after cancelPendingCommand makes handleResponse act on replies again. It returns the queue's
     * result, and every caller treats false as DEVICE_BUSY.
     */
    protected static boolean sendPacket(ResponsePacket packet) {
        audioSession.errorCount = 0;
        commandPending = false;
        cancelled = false;
        return commandChannel.enqueue(packet);
    }

    // Packs amount, cashback, currency and a transaction type code for the reader.
    protected static byte[] buildTransactionData() {
        // Each amount becomes a 12-digit string. The integer part is left-padded with zeros to 12
        // minus the currency's digit count, and the fraction is right-padded to that count; an
        // unknown currency counts as 2 digits. With 2 digits, "12.5" gives "0000000012" plus "50",
        // which is "000000001250". The padding only lengthens, so the pattern checks in setAmounts
        // and startTransaction must already have limited both parts.
        String amount = amountText;
        String cashback = cashbackText;
        String currency = currencyCode;
        EmvSwipeController2.TransactionType type = transactionType;
        Hashtable digitsTable = ParamConverter.currencyDigits;
        int digits;
        if (digitsTable.containsKey(currency)) {
            digits = (Integer) digitsTable.get(currency);
        } else {
            digits = 2;
        }
        int dotIndex = amount.indexOf(".");
        String cashbackFraction = "";
        String amountFraction;
        if (dotIndex != -1) {
            String integerPart = amount.substring(0, dotIndex);
            amountFraction = amount.substring(dotIndex + 1);
            amount = integerPart;
        } else {
            amountFraction = "";
        }
        int integerDigits = 12 - digits;
        while (amount.length() < integerDigits) {
            amount = "0" + amount;
        }
        while (amountFraction.length() < digits) {
            amountFraction = amountFraction + "0";
        }
        byte[] amountBytes = HexPacketBuilder.hexToBytes(amount + amountFraction);
        int cashbackDot = cashback.indexOf(".");
        if (cashbackDot != -1) {
            String integerPart = cashback.substring(0, cashbackDot);
            cashbackFraction = cashback.substring(cashbackDot + 1);
            cashback = integerPart;
        }
        while (cashback.length() < integerDigits) {
            cashback = "0" + cashback;
        }
        while (cashbackFraction.length() < digits) {
            cashbackFraction = cashbackFraction + "0";
        }
        byte[] cashbackBytes = HexPacketBuilder.hexToBytes(cashback + cashbackFraction);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The amount, cashback, currency bytes and a one-byte type code follow in that order.
        // INQUIRY writes six zero bytes in place of each amount, and a null or unmatched type
        // leaves the stream empty.
        byte[] currencyBytes = HexPacketBuilder.hexToBytes(currency);
        if (type == EmvSwipeController2.TransactionType.GOODS) {
            stream.write(amountBytes, 0, amountBytes.length);
            stream.write(cashbackBytes, 0, cashbackBytes.length);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(4);
        } else if (type == EmvSwipeController2.TransactionType.SERVICES) {
            stream.write(amountBytes, 0, amountBytes.length);
            stream.write(cashbackBytes, 0, cashbackBytes.length);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(8);
        } else if (type == EmvSwipeController2.TransactionType.CASHBACK) {
            stream.write(amountBytes, 0, amountBytes.length);
            stream.write(cashbackBytes, 0, cashbackBytes.length);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(2);
        } else if (type == EmvSwipeController2.TransactionType.INQUIRY) {
            stream.write(new byte[6], 0, 6);
            stream.write(new byte[6], 0, 6);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(6);
        } else if (type == EmvSwipeController2.TransactionType.TRANSFER) {
            stream.write(amountBytes, 0, amountBytes.length);
            stream.write(cashbackBytes, 0, cashbackBytes.length);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(16);
        } else if (type == EmvSwipeController2.TransactionType.PAYMENT) {
            stream.write(amountBytes, 0, amountBytes.length);
            stream.write(cashbackBytes, 0, cashbackBytes.length);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(18);
        } else if (type == EmvSwipeController2.TransactionType.REFUND) {
            stream.write(amountBytes, 0, amountBytes.length);
            stream.write(cashbackBytes, 0, cashbackBytes.length);
            stream.write(currencyBytes, 0, currencyBytes.length);
            stream.write(20);
        }
        return stream.toByteArray();
    }

    // Compares two byte arrays as unsigned values; a null first array counts as smaller.
    private static int compareUnsigned(byte[] first, byte[] second) {
        // Bytes are masked with 0xff so that values of 0x80 and above compare as large. For
        // example {0x07, 0x80} is greater than {0x07, 0x7F}, even though (byte) 0x80 is negative.
        // The loop runs over the first array's length, so the second must be at least as long.
        // Equal arrays return 0.
        if (first == null) {
            return -1;
        }
        for (int i = 0; i < first.length; i++) {
            byte left = first[i];
            byte right = second[i];
            if ((left & 0xff) > (right & 0xff)) {
                return 1;
            }
            if ((left & 0xff) < (right & 0xff)) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Queues a CryptoPacket whose second byte is 0; sendCommandWithFlag differs only by using -14.
     */
    protected static void sendPlainCommand(byte command) {
        commandChannel.enqueue(new CryptoPacket(command, (byte) 0));
    }

    /**
     * Every guarded request in internal mode calls this first. Once close has nulled
     * headsetReceiver, this resets state to NONE and throws.
     */
    private void checkNotDeleted() {
        if (headsetReceiver == null) {
            state = EmvSwipeController2.ConnectionType.NONE;
            throw new IllegalStateException("EmvSwipeController has been deleted already");
        }
    }

    /**
     * Sets the music stream to its maximum minus AudioSettings.volumeOffset, for example 15 - 2 =
     * 13, or to 0 for one listed model. If the new volume did not take, it retries on mainHandler
     * with flag 1 (FLAG_SHOW_UI). When AudioSettings.volumeWorkaround is on, the same
     * set-and-retry runs after a 300 ms delay and the model-specific branches are skipped.
     */
    private void applyVolumeWorkaround() {
        final AudioManager audioManager = (AudioManager) context.getSystemService("audio");
        String model = Build.MODEL;
        // This model is set to 0 before either path runs; the steps after it may raise the volume
        // again.
        if (model.equalsIgnoreCase("MI 1SC")) {
            audioManager.setStreamVolume(3, 0, 0);
        }
        if (AudioSettings.volumeWorkaround) {
            mainHandler.postDelayed(new Runnable() {
                public final void run() {
                    audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioSettings.volumeOffset, 0);
                    if (audioManager.getStreamVolume(3) != audioManager.getStreamMaxVolume(3) - AudioSettings.volumeOffset) {
                        mainHandler.post(new Runnable() {
                            public final void run() {
                                audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioSettings.volumeOffset, 1);
                            }
                        });
                    }
                }
            }, 300L);
            // Returns at once, so the caller is not held for the 300 ms delay.
            return;
        }
        // For this model the target is 0 rather than the maximum, and the method returns early
        // once the retry is posted.
        if (model.equalsIgnoreCase("vivo S11t")) {
            audioManager.setStreamVolume(3, 0, 0);
            if (audioManager.getStreamVolume(3) != 0) {
                mainHandler.post(new Runnable() {
                    public final void run() {
                        audioManager.setStreamVolume(3, 0, 1);
                    }
                });
                return;
            }
        } else {
            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioSettings.volumeOffset, 0);
            if (audioManager.getStreamVolume(3) != audioManager.getStreamMaxVolume(3) - AudioSettings.volumeOffset) {
                mainHandler.post(new Runnable() {
                    public final void run() {
                        audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioSettings.volumeOffset, 1);
                    }
                });
            }
        }
    }

    /**
     * Checks only the headset and the busy flag, not the link state or external mode. The worker
     * sends command 4 with buildTransactionData's bytes, then clears the amount fields and
     * amountRequested so the same amount is not sent twice.
     */
    private void sendTransactionData() {
        if (!headsetReceiver.headsetConnected) {
            onNoDeviceDetected();
            return;
        }
        if (AudioSettings.IsBusy) {
            onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            return;
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                sendPacket(new ResponsePacket((byte) 4, buildTransactionData()));
                amountText = "0";
                cashbackText = "0";
                transactionType = null;
                currencyCode = "";
                amountRequested = false;
            }
        }).start();
    }

    /**
     * Sends tagValues[tagIndex] as the payload of command 118. The header is deviceId, 33, 255, 0,
     * 0 and a two-byte big-endian length, so a 300-byte tag gives 0x01 then 0x2C. In external mode
     * the whole tagTable goes to batchExchangeApdu in one call instead. handleCommandResponse
     * stores each reply and calls this again for the next index.
     */
    private void sendNextTag() {
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    deviceController.batchExchangeApdu(tagTable);
                    return;
                }
                commandTracker.reset();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] tagBytes = HexPacketBuilder.hexToBytes(tagValues[tagIndex]);
                stream.write(AudioSettings.deviceId);
                stream.write(33);
                stream.write(255);
                stream.write(0);
                stream.write(0);
                stream.write(tagBytes.length >> 8 & 0xff);
                stream.write(0xff & tagBytes.length);
                stream.write(tagBytes, 0, tagBytes.length);
                if (!sendPacket(new ResponsePacket((byte) 118, stream.toByteArray()))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    /**
     * Sends logEntries one at a time as command 118, with header byte 27 in place of the 33 used
     * for tags and the same length encoding. When no tag table is loaded or no log entry remains,
     * it reports resultTable to the listener instead, which ends the batch.
     */
    private void sendNextLogEntry() {
        if (tagTable != null) {
            String[] entries = logEntries;
            if (entries != null && logIndex < entries.length) {
                if (!externalMode) {
                    checkNotDeleted();
                    if (!headsetReceiver.headsetConnected) {
                        onNoDeviceDetected();
                        return;
                    }
                    if (AudioSettings.IsBusy) {
                        onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                        return;
                    }
                }
                new Thread(new Runnable() {
                    public final void run() {
                        if (!waitForDeviceReady()) {
                            return;
                        }
                        commandTracker.reset();
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        byte[] entryBytes = HexPacketBuilder.hexToBytes(logEntries[logIndex]);
                        // The index advances on the worker thread right after the entry is read,
                        // so the next call picks up the following entry.
                        logIndex = logIndex + 1;
                        stream.write(AudioSettings.deviceId);
                        stream.write(27);
                        stream.write(255);
                        stream.write(0);
                        stream.write(0);
                        stream.write(entryBytes.length >> 8 & 0xff);
                        stream.write(0xff & entryBytes.length);
                        stream.write(entryBytes, 0, entryBytes.length);
                        if (!sendPacket(new ResponsePacket((byte) 118, stream.toByteArray()))) {
                            onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                        }
                    }
                }).start();
                return;
            }
        }
        onReturnViposBatchExchangeApduResult(resultTable);
    }

    protected static void sendCommandWithFlag(byte command) {
        commandChannel.enqueue(new CryptoPacket(command, (byte) -14));
    }

    /**
     * Takes a snapshot of the profile and the general-volume flag, lets AudioSettings recompute
     * them, and rebuilds the decoder or the audio track only when the matching value changed.
     * forceUpdate is passed straight to updateState.
     */
    private static void refreshVolumeSettings(boolean forceUpdate) {
        int previousProfile = AudioSettings.audioProfile;
        boolean generalVolume = AudioSettings.generalVolume;
        AudioSettings.updateState(forceUpdate);
        if (audioSession != null && previousProfile != AudioSettings.audioProfile) {
            audioSession.initDecoder();
        }
        if (commandChannel != null && generalVolume != AudioSettings.generalVolume) {
            commandChannel.resetAudioTrack();
        }
    }

    /**
     * Registers a packet with commandTracker unless the controller is cancelled, or the packet is
     * command 78 while the channel's last command type is not -1. If the tracker holds a different
     * command, or the packet has zero length, the channel's current command is cleared first.
     */
    protected static void handleOutgoingCommand(ResponsePacket packet) {
        if (cancelled) {
            return;
        }
        if (packet.getCommand() == 78 && commandChannel.getLastCommandType() != -1) {
            return;
        }
        if (commandTracker.getCommandId() != packet.getCommand() || packet.getLength() == 0) {
            commandChannel.clearCommand();
        }
        commandTracker.track(packet);
    }

    protected static void onReturnFelicaCardDataResult(EmvSwipeController2.DeviceStatus status, String result) {
        DebugLog.log("[EmvSwipe] [onReturnFelicaCardDataResult] nfcDataExchangeStatus : " + status + ", result : " + result);
    }

    protected static void onReturnPowerOnNfcResult(boolean isSuccess, String response, int responseLength) {
        DebugLog.log("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : " + isSuccess + ", response : " + response + ", responseLength : " + responseLength);
    }

    /**
     * This and the other forwarders log the event and post a call on mainHandler, so listener code
     * runs on the constructor's looper. Several of them pass results to a listener method with a
     * different name; this one calls onReturnOnlineResult.
     */
    protected final void onReturnEncryptDataResult(final boolean isSuccess, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : " + isSuccess + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnOnlineResult(isSuccess, data);
            }
        });
    }

    /**
     * Accepts hex whose length is a multiple of 16 characters: 32 passes, while 30 reports
     * INPUT_INVALID. It stores the bytes, restarts chunking at 0 and sends the first chunk with no
     * options, so in external mode the bytes are wrapped in a table holding a single data entry.
     */
    protected final void encryptData(String data) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        if (data.length() % 16 != 0) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
        pendingEncryptedData = HexPacketBuilder.hexToBytes(data);
        chunkIndex = 0;
        sendEncryptedChunk(null);
    }

    protected final void onReturnNfcDetectCardResult(final EmvSwipeController2.CardDetectionState detectionState, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnNfcDetectCardResult] nfcDetectCardResult : " + detectionState + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCardDetection(detectionState, data);
            }
        });
    }

    /**
     * Stores the readiness reply, refreshes the volume settings and wakes the waiters.
     * waitForDeviceReady then returns true unless data was null.
     */
    protected final void setAckData(byte[] data) {
        ackData = data;
        refreshVolumeSettings(false);
        // notifyAll wakes every thread waiting in waitForDeviceReady.
        synchronized (responseLock) {
            responseLock.notifyAll();
        }
    }

    /**
     * Notifies the OTA controller when OTA is supported, ignoring any failure, clears the current
     * command, and tells the listener through onRequestCancel.
     */
    protected final void onDeviceUnplugged() {
        DebugLog.log("[EmvSwipe] [onDeviceUnplugged]");
        if (EmvSwipeController2.otaSupported) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
            } catch (Throwable ignored) {
            }
        }
        commandChannel.clearCommand();
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestCancel();
            }
        });
    }

    /**
     * After the readiness wait, internal mode sends command 28 with one byte; external mode
     * reports CMD_NOT_AVAILABLE instead.
     */
    protected final void sendApprovalResult(final EmvSwipeController2.ReferralResult referralResult) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                    return;
                }
                // Only DECLINED yields 1; APPROVED, every other value and null yield 0.
                int value = referralResult == EmvSwipeController2.ReferralResult.APPROVED
                        || referralResult != EmvSwipeController2.ReferralResult.DECLINED ? 0 : 1;
                if (!sendPacket(new ResponsePacket((byte) 28, new byte[]{(byte) value}))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onReturnEmvTransactionLog(final String[] transactionLogs) {
        DebugLog.log("[EmvSwipe] [onReturnEmvTransactionLog] transactionLogs : " + transactionLogs);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestSelectAccount(transactionLogs);
            }
        });
    }

    /**
     * While AudioSettings is busy, this event ends the busy wait with BusyWithTimeout(false) and
     * the listener hears nothing; otherwise it becomes onRequestInsertCard. onPowerButtonPressed,
     * onDeviceReset and onEnterStandbyMode follow the same rule.
     */
    protected final void onPowerDown() {
        DebugLog.log("[EmvSwipe] [onPowerDown]");
        if (AudioSettings.IsBusy) {
            AudioSettings.BusyWithTimeout(false);
            return;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestInsertCard();
            }
        });
    }

    protected final void onSessionError(final EmvSwipeController2.SessionError sessionError, final String errorMessage) {
        DebugLog.log("[EmvSwipe] [onSessionError] sessionError : " + sessionError + ", errorMessage : " + errorMessage);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnSessionError(sessionError, errorMessage);
            }
        });
    }

    /**
     * Internal mode sends command 18 with the hex-decoded data, or with a null payload when data
     * is null. External mode passes the string unchanged to sendOnlineProcessResult.
     */
    protected final void sendAuthorizationData(final String data) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    deviceController.sendOnlineProcessResult(data);
                    return;
                }
                if (!sendPacket(data != null ? new ResponsePacket((byte) 18, HexPacketBuilder.hexToBytes(data)) : new ResponsePacket((byte) 18, null))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onReturnStartEmvResult(EmvSwipeController2.ResultCode result) {
        DebugLog.log("[EmvSwipe] [onReturnStartEmvResult] result : " + result);
        onReturnStartEmvResult(result, "");
    }

    protected final void onReturnCapkLocation(final String location) {
        DebugLog.log("[EmvSwipe] [onReturnCAPKLocation] location : " + location);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnTerminalTime(location);
            }
        });
    }

    protected final void onPowerButtonPressed() {
        DebugLog.log("[EmvSwipe] [onPowerButtonPressed]");
        if (AudioSettings.IsBusy) {
            AudioSettings.BusyWithTimeout(false);
            return;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onCardRemoved();
            }
        });
    }

    protected final void onReturnStartEmvResult(final EmvSwipeController2.ResultCode result, final String ksn) {
        DebugLog.log("[EmvSwipe] [onReturnStartEmvResult] result : " + result + ", ksn : " + ksn);
        mainHandler.post(new Runnable() {
            public final void run() {
            }
        });
    }

    /**
     * During busy mode, the device info clears the current command and ends the busy wait with
     * BusyWithTimeout(true), and the listener is not called. The power and reset events pass false
     * instead.
     */
    protected final void onReturnDeviceInfo(final Hashtable deviceInfoTable) {
        DebugLog.log("[EmvSwipe] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfoTable);
        if (AudioSettings.IsBusy) {
            commandChannel.clearCommand();
            AudioSettings.BusyWithTimeout(true);
            return;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnDeviceInfo(deviceInfoTable);
            }
        });
    }

    /**
     * Takes exactly 12 characters and reads each pair as a decimal number, not as hex.
     * "123456789012" becomes the bytes 12, 34, 56, 78, 90, 12, and a pair that is not a number
     * reports INPUT_INVALID_FORMAT. Internal mode sends the six bytes as command -128; external
     * mode passes the original string to sendTerminalTime.
     */
    protected final void sendHexData(final String data) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        if (data.length() != 12) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        byte[] parsedBytes;
        try {
            parsedBytes = new byte[data.length() / 2];
            for (int i = 0; i < data.length() - 1; i += 2) {
                parsedBytes[i / 2] = (byte) Integer.parseInt(data.substring(i, i + 2));
            }
        } catch (Exception e) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        final byte[] payload = parsedBytes;
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    deviceController.sendTerminalTime(data);
                    return;
                }
                if (!sendPacket(new ResponsePacket((byte) -128, payload))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onReturnUpdateTerminalSettingResult(final EmvSwipeController2.TlvResult settingStatus) {
        DebugLog.log("[EmvSwipe] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + settingStatus);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnTlvResult(settingStatus);
            }
        });
    }

    protected final void onReturnPowerOffIccResult(final boolean isSuccess) {
        DebugLog.log("[EmvSwipe] [onReturnPowerOffIccResult] isSuccess : " + isSuccess);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnTimeout(isSuccess);
            }
        });
    }

    protected final void onDeviceReset() {
        DebugLog.log("[EmvSwipe] [onDeviceReset]");
        if (AudioSettings.IsBusy) {
            AudioSettings.BusyWithTimeout(false);
            return;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onDeviceDisconnected();
            }
        });
    }

    protected final void onReturnReadTerminalSettingResult(final EmvSwipeController2.TlvResult settingStatus, final String value) {
        DebugLog.log("[EmvSwipe] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + settingStatus + ", value : " + value);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnTlvError(settingStatus, value);
            }
        });
    }

    /**
     * With maskPan false, the flag and the TLV go straight to onReturnAmountConfirmation. With
     * maskPan true, onReturnCancelResult gets false for a failed read or a TLV without maskedPAN,
     * and true with the cleaned number otherwise.
     */
    protected final void onReturnEmvCardDataResult(final boolean isSuccess, final String tlv) {
        DebugLog.log("[EmvSwipe] [onReturnEmvCardDataResult] isSuccess : " + isSuccess + ", tlv : " + tlv);
        if (!maskPan) {
            mainHandler.post(new Runnable() {
                public final void run() {
                    EmvSwipeController.listener.onReturnAmountConfirmation(isSuccess, tlv);
                }
            });
            return;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                if (!isSuccess) {
                    EmvSwipeController.listener.onReturnCancelResult(false, "");
                    return;
                }
                String maskedPan = (String) EmvSwipeController.parseTlvTable(tlv).get("maskedPAN");
                if (maskedPan == null) {
                    EmvSwipeController.listener.onReturnCancelResult(false, "");
                    return;
                }
                // Padding nibbles become 'X' and trailing ones are cut off.
                String cardNumber = maskedPan.replaceAll("f", "X").replaceAll("F", "X");
                // Example: "12ffff34ff" becomes "12XXXX34XX" and then "12XXXX34". A value made
                // only of f characters ends as an empty string.
                while (cardNumber.endsWith("X")) {
                    cardNumber = cardNumber.substring(0, cardNumber.length() - 1);
                }
                EmvSwipeController.listener.onReturnCancelResult(true, cardNumber);
            }
        });
    }

    protected final void onEnterStandbyMode() {
        DebugLog.log("[EmvSwipe] [onEnterStandbyMode]");
        if (AudioSettings.IsBusy) {
            AudioSettings.BusyWithTimeout(false);
            return;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestFinalConfirm();
            }
        });
    }

    protected final void onReturnTransactionResult(final EmvSwipeController2.TransactionResult transactionResult, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnTransactionResult] transResult : " + transactionResult + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnTransactionResult(transactionResult, data);
            }
        });
    }

    protected final void onReturnNfcDataExchangeResult(final boolean isSuccess, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnNfcDataExchangeResult] isSuccess : " + isSuccess + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnStartEmvResult(isSuccess, data);
            }
        });
    }

    protected final void onUsbConnected() {
        DebugLog.log("[EmvSwipe] [onUsbConnected]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestSetPin();
            }
        });
    }

    /**
     * Works like startAudioMode, but is internal only and also stores data as the readiness reply
     * through setAckData, so waiting threads go on without sending their own request. setAckData
     * runs even when the recorder failed to start and state went back to NONE. Any state other
     * than NONE reports INVALID_FUNCTION_IN_CURRENT_MODE.
     */
    protected final void startAudioSession(byte[] data) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            state = EmvSwipeController2.ConnectionType.AUDIO;
            checkNotDeleted();
            commandChannel.restartSending();
            try {
                audioSession.start();
            } catch (Exception e) {
                commandChannel.stopSendLoop();
                state = EmvSwipeController2.ConnectionType.NONE;
                onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, "");
            }
            setAckData(data);
            return;
        }
        onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
    }

    protected final void onUsbDisconnected() {
        DebugLog.log("[EmvSwipe] [onUsbDisconnected]");
        if (EmvSwipeController2.otaSupported) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "USB disconnected");
            } catch (Throwable ignored) {
            }
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestClearDisplay();
            }
        });
    }

    protected final void onReturnVasResult(final EmvSwipeController2.VasResult vasResult, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnVasResult] result : " + vasResult + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnVasResult(vasResult, data);
            }
        });
    }

    // Requests the device version once and blocks until it arrives.
    protected final boolean waitForDeviceReady() {
        // Returns at once when ackData is set. Otherwise it sends command 80 with deviceId, 0, -6
        // and waits on responseLock. The wake count is read before sending, so a COMM_ERROR that
        // arrives between the send and the wait still stops it from blocking. It returns false
        // after a failed send (reported as DEVICE_BUSY) or after a COMM_ERROR wake while ackData
        // is still null. Every call site runs it on a new worker thread because it blocks.
        if (ackData == null) {
            byte[] request = new byte[3];
            request[0] = AudioSettings.deviceId;
            request[2] = -6;
            int seenWakeCount;
            synchronized (responseLock) {
                seenWakeCount = wakeCount;
            }
            if (!sendPacket(new ResponsePacket((byte) 80, request))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return false;
            }
            synchronized (responseLock) {
                try {
                    // Both conditions are checked again under the lock, so a reply or an error
                    // that landed after the send is not missed.
                    if (ackData == null && wakeCount == seenWakeCount) {
                        responseLock.wait();
                    }
                } catch (InterruptedException ignored) {
                }
            }
        }
        // An interrupt also ends the wait; the result then depends only on whether ackData has
        // arrived.
        return ackData != null;
    }

    protected final void onSessionInitialized() {
        DebugLog.log("[EmvSwipe] [onSessionInitialized]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onSessionInitialized();
            }
        });
    }

    /**
     * Dispatches a device reply on its status byte. Every reply clears commandPending, and while
     * cancelled is set all replies are dropped. In busy mode only status -12 matters, and it
     * retries the last command. Outside busy mode, -16 marks a command as pending and -14 retries
     * the last command. -15 either supplies a fallback readiness reply or reports
     * CMD_NOT_AVAILABLE, -13 reports TIMEOUT, and -11 and -10 report battery levels. -12 is
     * ignored, and any other status is acknowledged and followed up by command.
     */
    protected final void handleResponse(CryptoPacket packet) {
        commandPending = false;
        if (cancelled) {
            return;
        }
        if (AudioSettings.IsBusy) {
            if (packet.getStatus() == -12) {
                commandChannel.retryLastCommand();
            }
            return;
        }
        if (packet.getStatus() == -16) {
            commandPending = true;
            return;
        }
        if (packet.getStatus() == -14) {
            commandChannel.retryLastCommand();
            return;
        }
        if (packet.getStatus() == -15) {
            // No readiness reply has come yet, so ackData is set from the fixed string "000000"
            // and the waiters are woken, letting pending worker threads go on.
            if (ackData == null) {
                commandChannel.checkResponse(packet);
                ackData = HexPacketBuilder.hexToBytes("000000");
                synchronized (responseLock) {
                    responseLock.notifyAll();
                }
                return;
            }
            // A -15 for any command other than the last one sent is dropped.
            if (commandChannel.getLastCommandType() == packet.getCommand()) {
                onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                commandChannel.checkResponse(packet);
                return;
            }
        } else {
            if (packet.getStatus() == -13) {
                onError(EmvSwipeController2.ErrorCode.TIMEOUT, "");
                commandChannel.checkResponse(packet);
                return;
            }
            if (packet.getStatus() != -12) {
                // A low-battery reply still counts as the command's answer: after reporting LOW,
                // it runs the same follow-ups as a normal reply.
                if (packet.getStatus() == -11) {
                    onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
                    commandChannel.checkResponse(packet);
                    if (packet.getCommand() == 122) {
                        onWaitingForCard(EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT);
                        return;
                    }
                    if (packet.getCommand() == 126) {
                        onReturnCancelCheckCardResult(true);
                        return;
                    }
                    if (packet.getCommand() == 104) {
                        sendNextDataChunk();
                        return;
                    }
                } else {
                    // CRITICALLY_LOW stops here, and no follow-up runs.
                    if (packet.getStatus() == -10) {
                        onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
                        commandChannel.checkResponse(packet);
                        return;
                    }
                    // Normal reply: command 122 is reported as waiting for SWIPE_OR_INSERT, 126 as
                    // a successful cancel of the card check, and 104 calls sendNextDataChunk for
                    // the next 240-byte piece.
                    commandChannel.checkResponse(packet);
                    if (packet.getCommand() == 122) {
                        onWaitingForCard(EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT);
                        return;
                    }
                    if (packet.getCommand() == 126) {
                        onReturnCancelCheckCardResult(true);
                        return;
                    }
                    if (packet.getCommand() == 104) {
                        sendNextDataChunk();
                    }
                }
            }
        }
    }

    protected final void onReturnEmvReport(final String tlv) {
        DebugLog.log("[EmvSwipe] [onReturnEmvReport] tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnEmvData(tlv);
            }
        });
    }

    /**
     * In external mode the data first goes to setAudioAutoConfig; in internal mode only the
     * deletion check runs. In both modes, unless busy, the data is then fed to
     * AudioSettings.processData on a new thread; when busy, DEVICE_BUSY is reported instead.
     */
    protected final void processOnlineCommand(final String data) {
        if (externalMode) {
            deviceController.setAudioAutoConfig(data);
        } else {
            checkNotDeleted();
        }
        if (!AudioSettings.IsBusy) {
            new Thread(new Runnable() {
                public final void run() {
                    AudioSettings.processData(data);
                }
            }).start();
            return;
        }
        onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
    }

    protected final void onReturnCancelCheckCardResult(final boolean isSuccess) {
        DebugLog.log("[EmvSwipe] [onReturnCancelCheckCardResult] isSuccess : " + isSuccess);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCancelCheckCardResult(isSuccess);
            }
        });
    }

    protected final void onReturnEmvReportList(final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnEmvReportList] data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnKeyInfo(data);
            }
        });
    }

    protected final void onRequestStartEmv() {
        DebugLog.log("[EmvSwipe] [onRequestStartEmv]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestStartEmv();
            }
        });
    }

    protected final void onReturnApduResultWithPkcs7Padding(final boolean isSuccess, final String apdu) {
        DebugLog.log("[EmvSwipe] [onReturnApduResultWithPkcs7Padding] isSuccess : " + isSuccess + ", apdu : " + apdu);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnSendResult(isSuccess, apdu);
            }
        });
    }

    protected final void onReturnApduResult(final boolean isSuccess, final String apdu, final int apduLength) {
        DebugLog.log("[EmvSwipe] [onReturnApduResult] isSuccess : " + isSuccess + ", apdu : " + apdu + ", apduLength : " + apduLength);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnAudioResult(isSuccess, apdu, apduLength);
            }
        });
    }

    /**
     * Only the last four characters reach the log: "1234567890" is logged as "****7890", while
     * values of four or fewer characters, and null, are logged as given. The listener still gets
     * the full number through onReturnCancelResult.
     */
    protected final void onReturnEmvCardNumber(final boolean isSuccess, final String cardNumber) {
        String loggedNumber = cardNumber == null || cardNumber.length() <= 4
                ? cardNumber : "****" + cardNumber.substring(cardNumber.length() - 4);
        DebugLog.log("[EmvSwipe] [onReturnEmvCardNumber] cardNumber : " + loggedNumber);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCancelResult(isSuccess, cardNumber);
            }
        });
    }

    protected final void onReturnPowerOnIccResult(final boolean isSuccess, final String ksn, final String atr, final int atrLength) {
        DebugLog.log("[EmvSwipe] [onReturnPowerOnIccResult] isSuccess : " + isSuccess + ", ksn : " + ksn + ", atr : " + atr + ", atrLength : " + atrLength);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnTransactionInfo(isSuccess, ksn, atr, atrLength);
            }
        });
    }

    /**
     * This and the integrity and key-exchange results reach the listener only when it implements
     * EmvSwipeController3.SwipeListener; for any other listener they are dropped.
     */
    protected final void onReturnInjectMasterKeyResult(final boolean isSuccess, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : " + isSuccess + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController2.EmvSwipeControllerListener current = EmvSwipeController.listener;
                if (current instanceof EmvSwipeController3.SwipeListener) {
                    ((EmvSwipeController3.SwipeListener) current).onUpdateResult(isSuccess, data);
                }
            }
        });
    }

    /**
     * Internal mode resets the tracker and sends command 8 with just deviceId; external mode calls
     * getDeviceInfo.
     */
    protected final void requestKsn() {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    deviceController.getDeviceInfo();
                    return;
                }
                commandTracker.reset();
                if (!sendPacket(new ResponsePacket((byte) 8, new byte[]{AudioSettings.deviceId}))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onReturnEncryptPinResult(final boolean isSuccess, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnEncryptPinResult] isSuccess : " + isSuccess + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnEncryptPinResult(isSuccess, data);
            }
        });
    }

    protected final void onOnlineProcessDataDetected() {
        DebugLog.log("[EmvSwipe] [onOnlineProcessDataDetected]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestRemoveCard();
            }
        });
    }

    protected final void onReturnEmvLoadLog(final String[] loadLogs) {
        DebugLog.log("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : " + loadLogs);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnEmvLoadLog(loadLogs);
            }
        });
    }

    protected final void onReturnBatchData(final String tlv) {
        DebugLog.log("[EmvSwipe] [onReturnBatchData] tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnStatus(tlv);
            }
        });
    }

    /**
     * Validates and stores the amount for the next transaction data. It returns true only when the
     * amount is stored (internal mode) or when the external controller accepts it. Null or empty
     * amounts count as "0", commas become dots, and the currency is left-padded to four characters
     * and must decode to two bytes. Failures report INPUT_INVALID, INPUT_INVALID_FORMAT or
     * CASHBACK_NOT_SUPPORTED and return false.
     */
    protected final boolean setAmounts(String amount, String cashbackAmount, String currency, EmvSwipeController2.TransactionType type) {
        EmvSwipeController2.ErrorCode errorCode;
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            errorCode = EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED;
        } else {
            if (!externalMode) {
                checkNotDeleted();
                String amountValueText = amount == null || amount.equals("") ? "0" : amount;
                String cashbackValueText = cashbackAmount == null || cashbackAmount.equals("") ? "0" : cashbackAmount;
                String normalizedAmount = amountValueText.replaceAll(",", ".");
                String normalizedCashback = cashbackValueText.replaceAll(",", ".");
                // Padding turns "124" into "0124". A longer code is kept as it is and must still
                // pass the two-byte check.
                while (currency.length() < 4) {
                    currency = "0" + currency;
                }
                // Each break out of this block falls through to INPUT_INVALID below. That covers a
                // decoding exception, a null type, a currency missing from the digit table, and a
                // non-positive amount for the types that need one.
                validation:
                {
                    try {
                        if (HexPacketBuilder.hexToBytes(currency).length != 2) {
                            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                            return false;
                        }
                        if (type == null) {
                            break validation;
                        }
                    } catch (Exception e) {
                        break validation;
                    }
                    Hashtable digitsTable = ParamConverter.currencyDigits;
                    if (digitsTable.containsKey(currency)) {
                        int digits = (Integer) digitsTable.get(currency);
                        String pattern;
                        // With 2 digits the pattern is \d{1,10}(\.\d{1,2})?, so "12.5" passes
                        // while "12.345" and an 11-digit integer part fail. With 0 digits, only 1
                        // to 12 plain digits pass.
                        if (digits > 0) {
                            pattern = "\\d{1," + (12 - digits) + "}(\\.\\d{1," + digits + "})?";
                        } else {
                            pattern = "\\d{1,12}";
                        }
                        if (Pattern.matches(pattern, normalizedAmount)) {
                            double amountValue = Double.parseDouble(normalizedAmount);
                            if (Pattern.matches(pattern, normalizedCashback)) {
                                double cashbackValue = Double.parseDouble(normalizedCashback);
                                // GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need a positive
                                // amount and no cashback. CASHBACK needs both values positive, and
                                // INQUIRY and any other type skip the value checks.
                                if (type != EmvSwipeController2.TransactionType.GOODS && type != EmvSwipeController2.TransactionType.SERVICES
                                        && type != EmvSwipeController2.TransactionType.TRANSFER
                                        && type != EmvSwipeController2.TransactionType.PAYMENT
                                        && type != EmvSwipeController2.TransactionType.REFUND) {
                                    if (type == EmvSwipeController2.TransactionType.CASHBACK && (amountValue <= 0.0 || cashbackValue <= 0.0)) {
                                        break validation;
                                    }
                                } else {
                                    if (amountValue <= 0.0) {
                                        break validation;
                                    }
                                    if (cashbackValue > 0.0) {
                                        onError(EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED, "");
                                        return false;
                                    }
                                }
                                // A zero value is stored as "0", so "0.00" becomes "0"; any other
                                // value keeps its normalized text.
                                amountText = amountValue == 0.0 ? "0" : normalizedAmount;
                                cashbackText = cashbackValue != 0.0 ? normalizedCashback : "0";
                                currencyCode = currency;
                                transactionType = type;
                                // If the device has already asked for the amount, it is sent now
                                // rather than waiting for another request.
                                if (amountRequested) {
                                    sendTransactionData();
                                }
                                return true;
                            }
                        }
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                        return false;
                    }
                }
            } else {
                // External mode skips all the validation above and passes the raw strings on; only
                // a type that cannot be converted is rejected here.
                Hashtable amountTable = new Hashtable();
                amountTable.put("amount", amount);
                amountTable.put("cashbackAmount", cashbackAmount);
                amountTable.put("currencyCode", currency);
                BBDeviceController.TransactionType typeValue = ParamConverter.toDeviceTransactionType(type);
                if (typeValue != null) {
                    amountTable.put("transactionType", typeValue);
                    return deviceController.setAmount(amountTable);
                }
            }
            errorCode = EmvSwipeController2.ErrorCode.INPUT_INVALID;
        }
        onError(errorCode, "");
        return false;
    }

    protected final void onReturnViposBatchExchangeApduResult(final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnViposBatchExchangeApduResult] data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCheckCard(data);
            }
        });
    }

    protected final void onReturnIntegrityCheckResult(final boolean isSuccess) {
        DebugLog.log("[EmvSwipe] [onReturnIntegrityCheckResult] isSuccess : " + isSuccess);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController2.EmvSwipeControllerListener current = EmvSwipeController.listener;
                if (current instanceof EmvSwipeController3.SwipeListener) {
                    ((EmvSwipeController3.SwipeListener) current).onStatus(isSuccess);
                }
            }
        });
    }

    protected final void onReturnKeyExchangeResult(final boolean isSuccess, final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnKeyExchangeResult] isSuccess : " + isSuccess + ", data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController2.EmvSwipeControllerListener current = EmvSwipeController.listener;
                if (current instanceof EmvSwipeController3.SwipeListener) {
                    ((EmvSwipeController3.SwipeListener) current).onEncryptResult(isSuccess, data);
                }
            }
        });
    }

    /**
     * Marks the controller as cancelled, so that replies and outgoing tracking are ignored until
     * the next sendPacket, and drops the queued command.
     */
    protected final void cancelPendingCommand() {
        if (!externalMode) {
            checkNotDeleted();
        }
        cancelled = true;
        commandChannel.clearCommand();
    }

    /**
     * Releases an active external controller, turning its failure into IllegalStateException. It
     * then stops sending and recording, unregisters the headset receiver, restores the original
     * volume, and nulls the receiver so that later guarded calls throw. Busy mode is ended unless
     * openDevice asked to keep it.
     */
    protected final void close() {
        if (externalMode) {
            try {
                deviceController.releaseBBDeviceController();
                deviceController = null;
            } catch (Exception e) {
                throw new IllegalStateException("EmvSwipeController has been deleted already");
            }
            externalMode = false;
        } else {
            checkNotDeleted();
        }
        commandChannel.stopSendLoop();
        audioSession.stop();
        try {
            context.unregisterReceiver(headsetReceiver);
        } catch (Exception ignored) {
        }
        ((AudioManager) context.getSystemService("audio")).setStreamVolume(3, originalVolume, 0);
        headsetReceiver = null;
        if (AudioSettings.IsBusy && !keepAudioMode) {
            AudioSettings.endSession();
        }
    }

    protected final void onBatchDataDetected() {
        DebugLog.log("[EmvSwipe] [onBatchDataDetected]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onBatchDataDetected();
            }
        });
    }

    protected final void onReturnTransactionLog(final String tlv) {
        DebugLog.log("[EmvSwipe] [onReturnTransactionLog] + tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
            }
        });
    }

    protected final void onReturnKsn(final Hashtable ksnTable) {
        DebugLog.log("[EmvSwipe] [onReturnKsn] ksnTable : " + ksnTable);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCryptoResult(ksnTable);
            }
        });
    }

    protected final void onDeviceHere(final boolean isHere) {
        DebugLog.log("[EmvSwipe] [onDeviceHere] isHere : " + isHere);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnDetectDeviceChange(isHere);
            }
        });
    }

    protected final void onReversalDataDetected() {
        DebugLog.log("[EmvSwipe] [onReversalDataDetected]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onDeviceReset();
            }
        });
    }

    protected final void onReturnReversalData(final String tlv) {
        DebugLog.log("[EmvSwipe] [onReturnReversalData] tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCardData(tlv);
            }
        });
    }

    /**
     * Internal mode sends command 6 with a single zero byte, the same command selectIndex sends
     * with a 1-based index. External mode calls cancelSelectApplication. selectIndex calls this
     * after an out-of-range index.
     */
    protected final void requestDeviceStatus() {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    deviceController.cancelSelectApplication();
                    return;
                }
                if (!sendPacket(new ResponsePacket((byte) 6, new byte[1]))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onReturnUpdateAidResult(final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnUpdateAIDResult] data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnUpdateAidResult(data);
            }
        });
    }

    /**
     * Clears AudioSettings.pendingKsn, which openDevice would otherwise apply to a new external
     * controller, and forces AudioSettings to recompute its audio state. In external mode it also
     * resets the controller's auto config.
     */
    protected final void resetSession() {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (externalMode) {
            deviceController.resetAudioAutoConfig();
        } else {
            checkNotDeleted();
        }
        AudioSettings.pendingKsn = "";
        refreshVolumeSettings(true);
    }

    /**
     * Internal mode sends command 12 with 0 for true and 1 for false; external mode reports
     * CMD_NOT_AVAILABLE.
     */
    protected final void setAudioFeedback(final boolean action) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                    return;
                }
                int value = !action ? 1 : 0;
                if (!sendPacket(new ResponsePacket((byte) 12, new byte[]{(byte) value}))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final EmvSwipeController2.ConnectionType getState() {
        return state;
    }

    /**
     * If an amount is already stored, it is sent at once. Otherwise, in internal mode,
     * amountRequested makes the next successful setAmounts send it, and the listener is asked
     * through onRequestAmount.
     */
    protected final void onRequestSetAmount() {
        DebugLog.log("[EmvSwipe] [onRequestSetAmount]");
        if (transactionType != null) {
            sendTransactionData();
            return;
        }
        if (!externalMode) {
            amountRequested = true;
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestAmount();
            }
        });
    }

    protected final void resetState() {
        state = EmvSwipeController2.ConnectionType.NONE;
    }

    protected final void onReturnViposExchangeApduResult(final String apdu) {
        DebugLog.log("[EmvSwipe] [onReturnViposExchangeApduResult] apdu : " + apdu);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnPrompt(apdu);
            }
        });
    }

    /**
     * Valid only in AUDIO state; any other state reports INVALID_FUNCTION_IN_CURRENT_MODE. While
     * audioRestarting is set, the OTA notification is skipped and internal mode returns before
     * resetting state, so openDevice can switch to external mode while state stays AUDIO.
     */
    protected final void stopAudioMode() {
        if (state == EmvSwipeController2.ConnectionType.AUDIO) {
            if (!audioRestarting && EmvSwipeController2.otaSupported) {
                try {
                    BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
                } catch (Throwable ignored) {
                }
            }
            if (externalMode) {
                deviceController.stopAudio();
            } else {
                checkNotDeleted();
                commandChannel.stopSendLoop();
                audioSession.stop();
                if (AudioSettings.IsBusy && !keepAudioMode) {
                    AudioSettings.endSession();
                }
                if (audioRestarting) {
                    return;
                }
            }
            state = EmvSwipeController2.ConnectionType.NONE;
            return;
        }
        onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
    }

    protected final void onReturnReadAidResult(final Hashtable data) {
        DebugLog.log("[EmvSwipe] [onReturnReadAIDResult] data : " + data);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnBatchExchange(data);
            }
        });
    }

    /**
     * Moves state from NONE to AUDIO before starting; in external mode it only calls
     * deviceController.startAudio. If the internal recorder fails to start, sending is stopped,
     * state goes back to NONE and FAIL_TO_START_AUDIO is reported.
     */
    protected final void startAudioMode() {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            state = EmvSwipeController2.ConnectionType.AUDIO;
            if (externalMode) {
                deviceController.startAudio();
                return;
            }
            checkNotDeleted();
            commandChannel.restartSending();
            try {
                audioSession.start();
                return;
            } catch (Exception e) {
                commandChannel.stopSendLoop();
                state = EmvSwipeController2.ConnectionType.NONE;
                onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, "");
                return;
            }
        }
        onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
    }

    /**
     * Internal mode sends command 36 with 0 for true and 1 for false; external mode passes the
     * flag to sendFinalConfirmResult.
     */
    protected final void sendFlagCommand(final boolean flag) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    deviceController.sendFinalConfirmResult(flag);
                    return;
                }
                if (!sendPacket(flag ? new ResponsePacket((byte) 36, new byte[1]) : new ResponsePacket((byte) 36, new byte[]{1}))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    /**
     * Stops whichever link the external controller reports as active, audio or USB, then releases
     * the controller; nothing happens when none exists. Unlike close, it leaves externalMode, the
     * receiver and the volume unchanged.
     */
    protected final void closeDevice() {
        BBDeviceController controller = deviceController;
        if (controller != null) {
            if (controller.getActiveFunction() == BBDeviceController.ActiveFunction.AUDIO) {
                deviceController.stopAudio();
            } else if (deviceController.getActiveFunction() == BBDeviceController.ActiveFunction.USB) {
                deviceController.stopUsb();
            }
            deviceController.releaseBBDeviceController();
            deviceController = null;
        }
    }

    protected final void onRequestPinEntry() {
        DebugLog.log("[EmvSwipe] [onRequestPinEntry]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onPinEntryComplete();
            }
        });
    }

    protected final void onRequestVerifyId(final String tlv) {
        DebugLog.log("[EmvSwipe] [onRequestVerifyID] tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnEncryptedData(tlv);
            }
        });
    }

    /**
     * Applies the volume workaround only when the value changes from unplugged to plugged, and
     * only once the receiver has seen a headset broadcast reporting a connected headset. The new
     * value is stored in every case.
     */
    protected final void updatePlugState(final boolean newPlug) {
        checkNotDeleted();
        if (devicePlugged != newPlug && newPlug && headsetReceiver.headsetEventSeen && headsetReceiver.headsetConnected) {
            applyVolumeWorkaround();
        }
        devicePlugged = newPlug;
    }

    /**
     * Accepts 0 to appCount - 1 and sends the index 1-based, so index 0 goes out as byte 1 with
     * command 6. An out-of-range index, including any index before onRequestSelectApplication has
     * set appCount, reports INPUT_OUT_OF_RANGE and then calls requestDeviceStatus.
     */
    protected final void selectIndex(final int index) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        if (index >= 0 && index < appCount) {
            new Thread(new Runnable() {
                public final void run() {
                    if (!waitForDeviceReady()) {
                        return;
                    }
                    if (externalMode) {
                        deviceController.selectApplication(index);
                        return;
                    }
                    byte[] selection = {(byte) (index + 1)};
                    if (!sendPacket(new ResponsePacket((byte) 6, selection))) {
                        onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                    }
                }
            }).start();
            return;
        }
        onError(EmvSwipeController2.ErrorCode.INPUT_OUT_OF_RANGE, "");
        requestDeviceStatus();
    }

    protected final void onRequestCheckServerConnectivity() {
        DebugLog.log("[EmvSwipe] [onRequestCheckServerConnectivity]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestCheckServerConnectivity();
            }
        });
    }

    /**
     * Stores the reply for the current tag, advances the index, and requests the next tag while
     * any remain. After the last tag, a reply that does not end with "9000" sends the collected
     * results to the listener at once; otherwise the log entries follow. With three tags, replies
     * one and two call sendNextTag and reply three moves on to sendNextLogEntry.
     */
    protected final void handleCommandResponse(String response) {
        resultTable.put(Integer.valueOf(tagOrder[tagIndex]), response);
        if (++tagIndex < tagValues.length) {
            sendNextTag();
        }
        int index = tagIndex;
        if (index >= tagValues.length) {
            resultTable.put(Integer.valueOf(tagOrder[index - 1]), response);
            if (!response.endsWith("9000")) {
                onReturnViposBatchExchangeApduResult(resultTable);
                return;
            }
            sendNextLogEntry();
        }
    }

    /**
     * Flushes the debug log on the main thread just before the listener is called.
     */
    protected final void onRequestOnlineProcess(final String tlv) {
        DebugLog.log("[EmvSwipe] [onRequestOnlineProcess] tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
                DebugLog.flush();
                EmvSwipeController.listener.onRequestOnlineProcess(tlv);
            }
        });
    }

    /**
     * Records the list size in appCount before posting, so selectIndex can check the range as soon
     * as this returns.
     */
    protected final void onRequestSelectApplication(final ArrayList appList) {
        DebugLog.log("[EmvSwipe] [onRequestSelectApplication] appList : " + appList);
        appCount = appList.size();
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestSelectApplication((String[]) appList.toArray(new String[0]));
            }
        });
    }

    /**
     * Resolves the card mode from an enum or one of eight string names, defaulting to
     * SWIPE_OR_INSERT when the key is absent. checkCardTimeout must parse as an integer from 0 to
     * 65535; a missing value fails the parse and reports INPUT_INVALID. Internal mode sends
     * command 122 with deviceId, the timeout, then the order ID and the random number. External
     * mode passes the non-null values to checkCard.
     */
    protected final void startCheckCard(Hashtable params) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        BBDeviceController.CheckOption checkOption;
        if (params.containsKey("checkCardMode")) {
            Object modeObject = params.get("checkCardMode");
            if (modeObject instanceof EmvSwipeController2.CardEntryMode) {
                checkOption = ParamConverter.toCheckCardMode((EmvSwipeController2.CardEntryMode) modeObject);
                if (checkOption == null) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            } else {
                if (!(modeObject instanceof String)) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                String modeName = (String) modeObject;
                if (modeName.equals("SWIPE")) {
                    checkOption = BBDeviceController.CheckOption.SWIPE;
                } else if (modeName.equals("INSERT")) {
                    checkOption = BBDeviceController.CheckOption.INSERT;
                } else if (modeName.equals("TAP")) {
                    checkOption = BBDeviceController.CheckOption.TAP;
                } else if (modeName.equals("SWIPE_INSERT")) {
                    checkOption = BBDeviceController.CheckOption.SWIPE_OR_INSERT;
                } else if (modeName.equals("SWIPE_TAP")) {
                    checkOption = BBDeviceController.CheckOption.SWIPE_OR_TAP;
                } else if (modeName.equals("INSERT_TAP")) {
                    checkOption = BBDeviceController.CheckOption.INSERT_OR_TAP;
                } else if (modeName.equals("SWIPE_INSERT_TAP")) {
                    checkOption = BBDeviceController.CheckOption.SWIPE_OR_INSERT_OR_TAP;
                } else if (modeName.equals("MANUAL_PAN_ENTRY")) {
                    checkOption = BBDeviceController.CheckOption.MANUAL_PAN_ENTRY;
                } else {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            }
        } else {
            checkOption = BBDeviceController.CheckOption.SWIPE_OR_INSERT;
        }
        final BBDeviceController.CheckOption finalCheckOption = checkOption;
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        final String checkCardTimeout;
        final String orderId;
        final String randomNumber;
        final String encPinKey;
        final String encDataKey;
        final String encMacKey;
        final String amount;
        // A value of the wrong type makes a cast throw, which reports INPUT_INVALID.
        try {
            checkCardTimeout = ParamConverter.toStringValue(params.get("checkCardTimeout"));
            orderId = ParamConverter.toStringValue(params.get("orderID"));
            randomNumber = ParamConverter.toStringValue(params.get("randomNumber"));
            encPinKey = (String) params.get("encPinKey");
            encDataKey = (String) params.get("encDataKey");
            encMacKey = (String) params.get("encMacKey");
            amount = ParamConverter.toAmountString(params.get("amount"));
        } catch (Exception e) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
        if (randomNumber != null && checkCardTimeout == null) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
        int timeout;
        try {
            timeout = Integer.parseInt(checkCardTimeout);
        } catch (Exception e) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "\"checkCardTimeout\" invalid");
            return;
        }
        final int timeoutSeconds = timeout;
        if (timeoutSeconds >= 0 && timeoutSeconds <= 65535) {
            new Thread(new Runnable() {
                public final void run() {
                    if (!waitForDeviceReady()) {
                        return;
                    }
                    if (externalMode) {
                        Hashtable checkCardTable = new Hashtable();
                        if (finalCheckOption != null) {
                            checkCardTable.put("checkCardMode", finalCheckOption);
                        }
                        if (checkCardTimeout != null) {
                            checkCardTable.put("checkCardTimeout", checkCardTimeout);
                        }
                        if (orderId != null) {
                            checkCardTable.put("orderID", orderId);
                        }
                        if (randomNumber != null) {
                            checkCardTable.put("randomNumber", randomNumber);
                        }
                        if (encPinKey != null) {
                            checkCardTable.put("encPinKey", encPinKey);
                        }
                        if (encDataKey != null) {
                            checkCardTable.put("encDataKey", encDataKey);
                        }
                        if (encMacKey != null) {
                            checkCardTable.put("encMacKey", encMacKey);
                        }
                        if (amount != null) {
                            checkCardTable.put("amount", amount);
                        }
                        deviceController.checkCard(checkCardTable);
                        return;
                    }
                    commandTracker.reset();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    stream.write(AudioSettings.deviceId);
                    // The timeout goes out as two big-endian bytes: 300 seconds gives 0x01 then
                    // 0x2C. The order ID and random number that follow are each a length byte plus
                    // their bytes, or a single 0 when absent.
                    stream.write((byte) (timeoutSeconds >> 8));
                    stream.write((byte) timeoutSeconds);
                    if (orderId != null) {
                        byte[] orderIdBytes = HexPacketBuilder.hexToBytes(orderId);
                        stream.write(orderIdBytes.length);
                        stream.write(orderIdBytes, 0, orderIdBytes.length);
                    } else {
                        stream.write(0);
                    }
                    if (randomNumber != null) {
                        byte[] randomNumberBytes = HexPacketBuilder.hexToBytes(randomNumber);
                        stream.write(randomNumberBytes.length);
                        stream.write(randomNumberBytes, 0, randomNumberBytes.length);
                    } else {
                        stream.write(0);
                    }
                    if (!sendPacket(new ResponsePacket((byte) 122, stream.toByteArray()))) {
                        onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                    }
                }
            }).start();
            return;
        }
        onError(EmvSwipeController2.ErrorCode.INPUT_OUT_OF_RANGE, "\"checkCardTimeout\" out of range");
    }

    /**
     * Switches to external mode. A runnable posted to the main thread stops the internal audio
     * link without dropping state, creates a BBDeviceController with a ReaderEventAdapter, starts
     * its audio with settings, and applies pendingKsn when it is set. The caller polls every 10 ms
     * until the controller exists and the adapter reports finished, then sleeps another 500 ms. It
     * must not run on mainHandler's own thread, because the posted runnable would then never
     * execute.
     */
    protected final void openDevice(final Hashtable settings) {
        // Cleared first so that the wait loop below cannot see a controller left by an earlier
        // call.
        deviceController = null;
        final ReaderEventAdapter functionListener = new ReaderEventAdapter(this);
        mainHandler.post(new Runnable() {
            public final void run() {
                if (AudioSettings.IsBusy) {
                    // Keeps the busy session alive across the stop below; close and stopAudioMode
                    // check this flag.
                    keepAudioMode = true;
                }
                audioRestarting = true;
                stopAudioMode();
                audioRestarting = false;
                externalMode = true;
                deviceController = new BBDeviceController(context, functionListener);
                deviceController.setDetectAudioDevicePlugged(true);
                deviceController.startAudio(settings);
                if (!AudioSettings.pendingKsn.equals("")) {
                    deviceController.setAudioAutoConfig(AudioSettings.pendingKsn);
                }
            }
        });
        while (deviceController == null || !functionListener.finished) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the list into a new ArrayList before handing it on.
     */
    protected final void onReturnCapkList(final List capkList) {
        DebugLog.log("[EmvSwipe] [onReturnCAPKList] capkList : " + capkList);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnPublicKeys(new ArrayList(capkList));
            }
        });
    }

    protected final void onRequestTerminalTime() {
        DebugLog.log("[EmvSwipe] [onRequestTerminalTime]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnMaskedPan();
            }
        });
    }

    protected final void onReturnCapkDetail(final DeviceConfig capk) {
        DebugLog.log("[EmvSwipe] [onReturnCAPKDetail] capk : " + capk);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCardResult(capk);
            }
        });
    }

    /**
     * Masks the PAN in the log in the same way as onReturnEmvCardNumber; the listener call carries
     * no PAN.
     */
    protected final void onRequestReferProcess(final String pan) {
        String loggedPan = pan == null || pan.length() <= 4 ? pan : "****" + pan.substring(pan.length() - 4);
        DebugLog.log("[EmvSwipe] [onRequestReferProcess] pan : " + loggedPan);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestReferProcess();
            }
        });
    }

    // Sends the next 240-byte chunk of pendingData.
    protected final void sendNextDataChunk() {
        // Chunk n covers up to 240 bytes from offset n*240. For 500 bytes the chunks are 240, 240
        // and 20, and a fourth call computes -220 and returns without sending. The packet holds
        // deviceId, the total chunk count (ceil(500/240) = 3), the 1-based chunk number and the
        // chunk. chunkIndex advances on the worker thread, and handleResponse makes the next call
        // when command 104 is answered.
        int index = chunkIndex;
        byte[] data = pendingData;
        int length;
        if (index * 240 + 240 > data.length) {
            length = data.length - index * 240;
        } else {
            length = 240;
        }
        if (length <= 0) {
            return;
        }
        final byte[] chunk = new byte[length];
        System.arraycopy(data, index * 240, chunk, 0, length);
        final int chunkLength = length;
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(AudioSettings.deviceId);
                double totalLength = pendingData.length;
                stream.write((int) Math.ceil(totalLength / 240.0));
                chunkIndex = chunkIndex + 1;
                stream.write(chunkIndex);
                stream.write(chunk, 0, chunkLength);
                commandTracker.reset();
                if (!sendPacket(new ResponsePacket((byte) 104, stream.toByteArray()))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onRequestClearDisplay() {
        DebugLog.log("[EmvSwipe] [onRequestClearDisplay]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestCardOperation();
            }
        });
    }

    protected final void onRequestAdviceProcess(final String resultData) {
        DebugLog.log("[EmvSwipe] [onRequestAdviceProcess] resultTable : " + resultData);
        mainHandler.post(new Runnable() {
            public final void run() {
            }
        });
    }

    protected final void onBatteryLow(final EmvSwipeController2.BatteryLevel batteryLevel) {
        DebugLog.log("[EmvSwipe] [onBatteryLow] batteryStatus : " + batteryLevel);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnBatteryLevel(batteryLevel);
            }
        });
    }

    /**
     * Requires a data entry, and a value that is not a String reports INPUT_INVALID. Unlike
     * encryptData, there is no length check. The whole options table goes to sendEncryptedChunk,
     * which in external mode rewrites its enum values in place.
     */
    protected final void encryptHexData(final Hashtable options) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        if (!options.containsKey("data")) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
        String data;
        try {
            data = (String) options.get("data");
        } catch (Exception e) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
        pendingEncryptedData = HexPacketBuilder.hexToBytes(data);
        chunkIndex = 0;
        sendEncryptedChunk(options);
    }

    protected final void onWaitingForCard(final EmvSwipeController2.CardEntryMode cardEntryMode) {
        DebugLog.log("[EmvSwipe] [onWaitingForCard] checkCardMode : " + cardEntryMode);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestCardInput(cardEntryMode);
            }
        });
    }

    /**
     * While a log phase is in progress, each reply overwrites the entry for the last tag key in
     * resultTable. A reply not ending in "9000" ends the batch with the results so far; otherwise
     * the next log entry goes out, or the batch ends when none remain. Without log entries, the
     * reply is a single exchange and goes straight to the listener.
     */
    protected final void handleViposApduResponse(String response) {
        if (logEntries != null) {
            resultTable.put(Integer.valueOf(tagOrder[tagIndex - 1]), response);
            if (!response.endsWith("9000")) {
                onReturnViposBatchExchangeApduResult(resultTable);
                return;
            }
            sendNextLogEntry();
            return;
        }
        onReturnViposExchangeApduResult(response);
    }

    protected final void onReturnCheckCardResult(EmvSwipeController2.CardDetectionResult cardStatus) {
        DebugLog.log("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + cardStatus);
        onReturnCheckCardResultWithDecode(cardStatus, null);
    }

    // Sends the next 240-byte chunk of pendingEncryptedData, or hands the request to the external controller.
    protected final void sendEncryptedChunk(final Hashtable options) {
        // Cuts pendingEncryptedData the same way as sendNextDataChunk and sends each chunk as
        // command 66. External mode does not chunk. It converts the encryption method, key source,
        // padding and key usage entries of options in place and calls encryptDataWithSettings
        // once. Without options it sends a table holding the whole byte array instead.
        int index = chunkIndex;
        byte[] data = pendingEncryptedData;
        int length;
        if (index * 240 + 240 > data.length) {
            length = data.length - index * 240;
        } else {
            length = 240;
        }
        if (length <= 0) {
            return;
        }
        final byte[] chunk = new byte[length];
        System.arraycopy(data, index * 240, chunk, 0, length);
        final int chunkLength = length;
        new Thread(new Runnable() {
            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                if (externalMode) {
                    if (options != null) {
                        try {
                            if (options.containsKey("encryptionMethod")) {
                                options.put("encryptionMethod", ParamConverter.toEncryptionMethod((EmvSwipeController2.EncryptionMode) options.get("encryptionMethod")));
                            }
                            if (options.containsKey("encryptionKeySource")) {
                                options.put("encryptionKeySource", ParamConverter.toKeySource((EmvSwipeController2.KeyGenerationMode) options.get("encryptionKeySource")));
                            }
                            if (options.containsKey("encryptionPaddingMethod")) {
                                options.put("encryptionPaddingMethod", ParamConverter.toPaddingMethod((EmvSwipeController2.PaddingMode) options.get("encryptionPaddingMethod")));
                            }
                            if (options.containsKey("keyUsage")) {
                                options.put("keyUsage", ParamConverter.toKeyUsage((EmvSwipeController2.KeyType) options.get("keyUsage")));
                            }
                            deviceController.encryptDataWithSettings(options);
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                    }
                    Hashtable dataTable = new Hashtable();
                    dataTable.put("data", pendingEncryptedData);
                    deviceController.encryptDataWithSettings(dataTable);
                    return;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(AudioSettings.deviceId);
                double totalLength = pendingEncryptedData.length;
                stream.write((int) Math.ceil(totalLength / 240.0));
                chunkIndex = chunkIndex + 1;
                stream.write(chunkIndex);
                stream.write(chunk, 0, chunkLength);
                commandTracker.reset();
                if (!sendPacket(new ResponsePacket((byte) 66, stream.toByteArray()))) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    protected final void onRequestFinalConfirm() {
        DebugLog.log("[EmvSwipe] [onRequestFinalConfirm]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestDecision();
            }
        });
    }

    protected final void onReturnCheckCardResultWithDecode(final EmvSwipeController2.CardDetectionResult cardStatus, final Hashtable decodeData) {
        DebugLog.log("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + cardStatus + ", decodeData : " + decodeData);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnCardStatus(cardStatus, decodeData);
            }
        });
    }

    /**
     * Checks the optional amount group, the start mode, the card mode, the terminal time and the
     * timeouts on the caller's thread, then builds the start command on a worker. Internal mode
     * picks one of four packet layouts by comparing ackData with three thresholds. External mode
     * copies the parameters into a table for startEmv.
     */
    protected final void startTransaction(final Hashtable params) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        final String terminalTime = ParamConverter.toDateString(params.get("terminalTime"));
        final String checkCardTimeout = ParamConverter.toStringValue(params.get("checkCardTimeout"));
        final String setAmountTimeout = ParamConverter.toStringValue(params.get("setAmountTimeout"));
        final String selectApplicationTimeout = ParamConverter.toStringValue(params.get("selectApplicationTimeout"));
        final String finalConfirmTimeout = ParamConverter.toStringValue(params.get("finalConfirmTimeout"));
        final String onlineProcessTimeout = ParamConverter.toStringValue(params.get("onlineProcessTimeout"));
        final String pinEntryTimeout = ParamConverter.toStringValue(params.get("pinEntryTimeout"));
        final String orderID = ParamConverter.toStringValue(params.get("orderID"));
        final String randomNumber = ParamConverter.toStringValue(params.get("randomNumber"));
        byte[] terminalTimeBytes = null;
        boolean amountsAccepted = false;
        try {
            // Without all four amount keys this block is skipped and amountsAccepted becomes true,
            // so an amount stored earlier by setAmounts stays in place for the packet.
            if (params.containsKey("amount") && params.containsKey("cashbackAmount")
                    && params.containsKey("currencyCode") && params.containsKey("transactionType")) {
                amountText = ParamConverter.toAmountString(params.get("amount"));
                cashbackText = ParamConverter.toAmountString(params.get("cashbackAmount"));
                currencyCode = ParamConverter.toStringValue(params.get("currencyCode"));
                transactionType = ParamConverter.toTransactionType(params.get("transactionType"));
                if (amountText == null || amountText.equals("")) {
                    amountText = "0";
                }
                if (cashbackText == null || cashbackText.equals("")) {
                    cashbackText = "0";
                }
                amountText = amountText.replaceAll(",", ".");
                cashbackText = cashbackText.replaceAll(",", ".");
                while (currencyCode.length() < 4) {
                    currencyCode = "0" + currencyCode;
                }
                try {
                    if (HexPacketBuilder.hexToBytes(currencyCode).length != 2) {
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                } catch (Exception e) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                if (transactionType == null) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                Hashtable digitsTable = ParamConverter.currencyDigits;
                // A currency with no entry in the digit table reports INPUT_INVALID, since the
                // pattern below needs its digit count.
                if (!digitsTable.containsKey(currencyCode)) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                int digits = (Integer) digitsTable.get(currencyCode);
                String pattern;
                if (digits > 0) {
                    pattern = "\\d{1," + (12 - digits) + "}(\\.\\d{1," + digits + "})?";
                } else {
                    pattern = "\\d{1,12}";
                }
                if (!Pattern.matches(pattern, amountText)) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
                double amountValue = Double.parseDouble(amountText);
                if (!Pattern.matches(pattern, cashbackText)) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                    return;
                }
                double cashbackValue = Double.parseDouble(cashbackText);
                if (transactionType != EmvSwipeController2.TransactionType.GOODS && transactionType != EmvSwipeController2.TransactionType.SERVICES
                        && transactionType != EmvSwipeController2.TransactionType.TRANSFER
                        && transactionType != EmvSwipeController2.TransactionType.PAYMENT
                        && transactionType != EmvSwipeController2.TransactionType.REFUND) {
                    if (transactionType == EmvSwipeController2.TransactionType.CASHBACK && (amountValue <= 0.0 || cashbackValue <= 0.0)) {
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                } else {
                    if (amountValue <= 0.0) {
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    if (cashbackValue > 0.0) {
                        onError(EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED, "");
                        return;
                    }
                }
            }
            amountsAccepted = true;
        } catch (Exception e) {
            // An exception reports INPUT_INVALID; every rejection clears the fields below.
            amountText = "";
            cashbackText = "";
            currencyCode = "";
            transactionType = null;
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        } finally {
            // A return inside the try block still runs this block. amountsAccepted stays false on
            // those paths, so the fields are cleared for them as well.
            if (!amountsAccepted) {
                amountText = "";
                cashbackText = "";
                currencyCode = "";
                transactionType = null;
            }
        }
        // A missing or empty emvOption means START; START_WITH_FORCE_ONLINE is the only other
        // string accepted.
        EmvSwipeController2.StartMode startMode = EmvSwipeController2.StartMode.START;
        if (params.get("emvOption") != null) {
            if (params.get("emvOption") instanceof EmvSwipeController2.StartMode) {
                startMode = (EmvSwipeController2.StartMode) params.get("emvOption");
            } else if (params.get("emvOption") instanceof String) {
                if (((String) params.get("emvOption")).equals("") || ((String) params.get("emvOption")).equals("START")) {
                    startMode = EmvSwipeController2.StartMode.START;
                } else if (((String) params.get("emvOption")).equals("START_WITH_FORCE_ONLINE")) {
                    startMode = EmvSwipeController2.StartMode.START_WITH_FORCE_ONLINE;
                } else {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            } else {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
        }
        // The card mode defaults to INSERT and is only used in external mode; an empty string sets
        // it to null.
        EmvSwipeController2.CardEntryMode checkCardMode = EmvSwipeController2.CardEntryMode.INSERT;
        if (params.get("checkCardMode") != null) {
            if (params.get("checkCardMode") instanceof EmvSwipeController2.CardEntryMode) {
                checkCardMode = (EmvSwipeController2.CardEntryMode) params.get("checkCardMode");
            } else if (params.get("checkCardMode") instanceof String) {
                if (((String) params.get("checkCardMode")).equals("SWIPE")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE;
                } else if (((String) params.get("checkCardMode")).equals("INSERT")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.INSERT;
                } else if (((String) params.get("checkCardMode")).equals("TAP")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.TAP;
                } else if (((String) params.get("checkCardMode")).equals("SWIPE_OR_INSERT")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT;
                } else if (((String) params.get("checkCardMode")).equals("SWIPE_OR_TAP")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE_OR_TAP;
                } else if (((String) params.get("checkCardMode")).equals("INSERT_OR_TAP")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.INSERT_OR_TAP;
                } else if (((String) params.get("checkCardMode")).equals("SWIPE_OR_INSERT_OR_TAP")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
                } else if (((String) params.get("checkCardMode")).equals("MANUAL_PAN_ENTRY")) {
                    checkCardMode = EmvSwipeController2.CardEntryMode.MANUAL_PAN_ENTRY;
                } else if (((String) params.get("checkCardMode")).equals("")) {
                    checkCardMode = null;
                } else {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            } else {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
        }
        final Object enableDisplayText = params.get("enableDisplayText");
        if (!externalMode) {
            checkNotDeleted();
            if (!headsetReceiver.headsetConnected) {
                onNoDeviceDetected();
                return;
            }
            if (AudioSettings.IsBusy) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                return;
            }
        }
        // A terminal time, when given, must be 12 characters. Below, it is read pairwise as
        // decimal numbers into six bytes.
        if (terminalTime != null && terminalTime.length() != 12) {
            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        int setAmountSeconds;
        int checkCardSeconds;
        int selectApplicationSeconds;
        int finalConfirmSeconds;
        int onlineProcessSeconds;
        // The timeouts are all or nothing: if any of the six is given, all six must parse and lie
        // within 0 to 65535. When none is given, each stays -1, and writeTimeouts then writes
        // nothing.
        if (checkCardTimeout != null || setAmountTimeout != null || selectApplicationTimeout != null
                || onlineProcessTimeout != null || finalConfirmTimeout != null || pinEntryTimeout != null) {
            if (checkCardTimeout == null || setAmountTimeout == null || selectApplicationTimeout == null
                    || onlineProcessTimeout == null || finalConfirmTimeout == null || pinEntryTimeout == null) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            try {
                checkCardSeconds = Integer.parseInt(checkCardTimeout);
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            try {
                setAmountSeconds = Integer.parseInt(setAmountTimeout);
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            try {
                selectApplicationSeconds = Integer.parseInt(selectApplicationTimeout);
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            try {
                finalConfirmSeconds = Integer.parseInt(finalConfirmTimeout);
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            try {
                onlineProcessSeconds = Integer.parseInt(onlineProcessTimeout);
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            int pinEntrySeconds;
            try {
                pinEntrySeconds = Integer.parseInt(pinEntryTimeout);
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            if (checkCardSeconds < 0 || checkCardSeconds > 65535 || setAmountSeconds < 0 || setAmountSeconds > 65535
                    || selectApplicationSeconds < 0 || selectApplicationSeconds > 65535
                    || finalConfirmSeconds < 0 || finalConfirmSeconds > 65535
                    || onlineProcessSeconds < 0 || onlineProcessSeconds > 65535
                    || pinEntrySeconds < 0 || pinEntrySeconds > 65535) {
                onError(EmvSwipeController2.ErrorCode.INPUT_OUT_OF_RANGE, "");
                return;
            }
        } else {
            setAmountSeconds = -1;
            checkCardSeconds = -1;
            selectApplicationSeconds = -1;
            finalConfirmSeconds = -1;
            onlineProcessSeconds = -1;
        }
        if (terminalTime != null) {
            try {
                // Each pair of decimal digits of the terminal time becomes one byte.
                terminalTimeBytes = new byte[terminalTime.length() / 2];
                for (int i = 0; i < terminalTime.length() - 1; i += 2) {
                    terminalTimeBytes[i / 2] = (byte) Integer.parseInt(terminalTime.substring(i, i + 2));
                }
            } catch (Exception e) {
                onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
        }
        final EmvSwipeController2.StartMode finalStartMode = startMode;
        final EmvSwipeController2.CardEntryMode finalCheckCardMode = checkCardMode;
        final byte[] finalTerminalTimeBytes = terminalTimeBytes;
        final int finalSetAmountInterval = setAmountSeconds;
        final int finalGeneralTimeout = checkCardSeconds;
        final int finalSelectAppInterval = selectApplicationSeconds;
        final int finalFinalConfirmInterval = finalConfirmSeconds;
        final int finalOnlineInterval = onlineProcessSeconds;
        new Thread(new Runnable() {
            // Writes five two-byte big-endian values in the order set-amount, check-card,
            // select-application, final-confirm and online-process; 60 seconds becomes 0x00, 0x3C.
            private void writeTimeouts(ByteArrayOutputStream stream) {
                if (finalSetAmountInterval >= 0) {
                    stream.write(finalSetAmountInterval >> 8 & 0xff);
                    stream.write(finalSetAmountInterval & 0xff);
                    stream.write(finalGeneralTimeout >> 8 & 0xff);
                    stream.write(finalGeneralTimeout & 0xff);
                    stream.write(finalSelectAppInterval >> 8 & 0xff);
                    stream.write(finalSelectAppInterval & 0xff);
                    stream.write(finalFinalConfirmInterval >> 8 & 0xff);
                    stream.write(finalFinalConfirmInterval & 0xff);
                    stream.write(finalOnlineInterval >> 8 & 0xff);
                    stream.write(finalOnlineInterval & 0xff);
                }
            }

            // When an amount is stored, writes a flag byte 1 followed by buildTransactionData's
            // bytes, then clears the fields so the amount is sent only once. Otherwise it writes a
            // single 0.
            private void writeTransactionData(ByteArrayOutputStream stream) {
                if (transactionType != null) {
                    stream.write(1);
                    byte[] transactionData = buildTransactionData();
                    stream.write(transactionData, 0, transactionData.length);
                    amountText = "0";
                    cashbackText = "0";
                    transactionType = null;
                    currencyCode = "";
                    amountRequested = false;
                } else {
                    stream.write(0);
                }
            }

            // The order ID and the random number each go out as a length byte plus their bytes, or
            // as a single 0 when absent.
            private void writeOrderAndRandom(ByteArrayOutputStream stream) {
                if (orderID != null) {
                    byte[] orderIdBytes = HexPacketBuilder.hexToBytes(orderID);
                    stream.write(orderIdBytes.length);
                    stream.write(orderIdBytes, 0, orderIdBytes.length);
                } else {
                    stream.write(0);
                }
                if (randomNumber != null) {
                    byte[] randomNumberBytes = HexPacketBuilder.hexToBytes(randomNumber);
                    stream.write(randomNumberBytes.length);
                    stream.write(randomNumberBytes, 0, randomNumberBytes.length);
                } else {
                    stream.write(0);
                }
            }

            public final void run() {
                if (!waitForDeviceReady()) {
                    return;
                }
                // External mode forwards only non-null values and the optional keys present in
                // params. A stored amount is added to the table and then cleared, and a type that
                // cannot be converted reports INPUT_INVALID.
                if (externalMode) {
                    Hashtable transactionTable = new Hashtable();
                    BBDeviceController.EmvOption emvOption = ParamConverter.toEmvOption(finalStartMode);
                    if (emvOption != null) {
                        transactionTable.put("emvOption", emvOption);
                    }
                    BBDeviceController.CheckOption checkOption = ParamConverter.toCheckCardMode(finalCheckCardMode);
                    if (checkOption != null) {
                        transactionTable.put("checkCardMode", checkOption);
                    }
                    if (terminalTime != null) {
                        transactionTable.put("terminalTime", terminalTime);
                    }
                    if (checkCardTimeout != null) {
                        transactionTable.put("checkCardTimeout", checkCardTimeout);
                    }
                    if (setAmountTimeout != null) {
                        transactionTable.put("setAmountTimeout", setAmountTimeout);
                    }
                    if (selectApplicationTimeout != null) {
                        transactionTable.put("selectApplicationTimeout", selectApplicationTimeout);
                    }
                    if (finalConfirmTimeout != null) {
                        transactionTable.put("finalConfirmTimeout", finalConfirmTimeout);
                    }
                    if (onlineProcessTimeout != null) {
                        transactionTable.put("onlineProcessTimeout", onlineProcessTimeout);
                    }
                    if (pinEntryTimeout != null) {
                        transactionTable.put("pinEntryTimeout", pinEntryTimeout);
                    }
                    if (orderID != null) {
                        transactionTable.put("orderID", orderID);
                    }
                    if (randomNumber != null) {
                        transactionTable.put("randomNumber", randomNumber);
                    }
                    if (enableDisplayText != null) {
                        transactionTable.put("enableDisplayText", enableDisplayText);
                    }
                    if (transactionType != null) {
                        BBDeviceController.TransactionType typeValue = ParamConverter.toDeviceTransactionType(transactionType);
                        if (typeValue == null) {
                            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        transactionTable.put("transactionType", typeValue);
                        transactionTable.put("currencyCode", currencyCode);
                        transactionTable.put("amount", amountText);
                        transactionTable.put("cashbackAmount", cashbackText);
                        amountText = "0";
                        cashbackText = "0";
                        transactionType = null;
                        currencyCode = "";
                    }
                    if (params.containsKey("encOnlineMessageTags")) {
                        transactionTable.put("encOnlineMessageTags", params.get("encOnlineMessageTags"));
                    }
                    if (params.containsKey("encBatchDataTags")) {
                        transactionTable.put("encBatchDataTags", params.get("encBatchDataTags"));
                    }
                    if (params.containsKey("encReversalDataTags")) {
                        transactionTable.put("encReversalDataTags", params.get("encReversalDataTags"));
                    }
                    if (params.containsKey("encPinKey")) {
                        transactionTable.put("encPinKey", params.get("encPinKey"));
                    }
                    if (params.containsKey("encDataKey")) {
                        transactionTable.put("encDataKey", params.get("encDataKey"));
                    }
                    if (params.containsKey("encMacKey")) {
                        transactionTable.put("encMacKey", params.get("encMacKey"));
                    }
                    if (params.containsKey("data")) {
                        transactionTable.put("data", params.get("data"));
                    }
                    if (params.containsKey("agnosInitTransactionParameter")) {
                        transactionTable.put("agnosInitTransactionParameter", params.get("agnosInitTransactionParameter"));
                    }
                    if (params.containsKey("disableQuickChip")) {
                        transactionTable.put("disableQuickChip", params.get("disableQuickChip"));
                    }
                    deviceController.startEmv(transactionTable);
                    return;
                }
                commandTracker.reset();
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                stream.write(AudioSettings.deviceId);
                // The second byte is 0 for START and 1 for START_WITH_FORCE_ONLINE.
                if (finalStartMode == EmvSwipeController2.StartMode.START) {
                    stream.write(0);
                } else {
                    stream.write(1);
                }
                // The packet layout depends on the firmware version reported by the device.
                ResponsePacket packet;
                // Below the first threshold, only the two-byte header goes out, as command -122.
                // From the first threshold up, a given terminal time switches to command -121
                // carrying the time and the transaction data; from the second, the timeouts are
                // added; from the third, a 0 byte comes before the timeouts and the order data
                // follows them. Without a terminal time, the older bands send only the header,
                // while the newest band adds timeouts and order data to command -122.
                if (compareUnsigned(ackData, HexPacketBuilder.hexToBytes("070963")) < 0) {
                    packet = new ResponsePacket((byte) -122, stream.toByteArray());
                } else if (compareUnsigned(ackData, HexPacketBuilder.hexToBytes("070963")) >= 0
                        && compareUnsigned(ackData, HexPacketBuilder.hexToBytes("070B61")) < 0) {
                    if (finalTerminalTimeBytes == null) {
                        packet = new ResponsePacket((byte) -122, stream.toByteArray());
                    } else {
                        stream.write(finalTerminalTimeBytes, 0, finalTerminalTimeBytes.length);
                        writeTransactionData(stream);
                        packet = new ResponsePacket((byte) -121, stream.toByteArray());
                    }
                } else if (compareUnsigned(ackData, HexPacketBuilder.hexToBytes("070B61")) >= 0
                        && compareUnsigned(ackData, HexPacketBuilder.hexToBytes("070B63")) < 0) {
                    if (finalTerminalTimeBytes == null) {
                        packet = new ResponsePacket((byte) -122, stream.toByteArray());
                    } else {
                        stream.write(finalTerminalTimeBytes, 0, finalTerminalTimeBytes.length);
                        writeTransactionData(stream);
                        writeTimeouts(stream);
                        packet = new ResponsePacket((byte) -121, stream.toByteArray());
                    }
                } else {
                    if (compareUnsigned(ackData, HexPacketBuilder.hexToBytes("070B63")) < 0) {
                        onError(EmvSwipeController2.ErrorCode.UNKNOWN, "");
                        return;
                    }
                    if (finalTerminalTimeBytes == null) {
                        writeTimeouts(stream);
                        writeOrderAndRandom(stream);
                        packet = new ResponsePacket((byte) -122, stream.toByteArray());
                    } else {
                        stream.write(finalTerminalTimeBytes, 0, finalTerminalTimeBytes.length);
                        writeTransactionData(stream);
                        stream.write(0);
                        writeTimeouts(stream);
                        writeOrderAndRandom(stream);
                        packet = new ResponsePacket((byte) -121, stream.toByteArray());
                    }
                }
                if (!sendPacket(packet)) {
                    onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
                }
            }
        }).start();
    }

    /**
     * ENTER_AMOUNT and ENTER_PIN are logged but never reach the listener; every other message is
     * forwarded.
     */
    protected final void onRequestDisplayText(final EmvSwipeController2.DisplayMessage displayText) {
        DebugLog.log("[EmvSwipe] [onRequestDisplayText] displayText : " + displayText);
        if (displayText != EmvSwipeController2.DisplayMessage.ENTER_AMOUNT
                && displayText != EmvSwipeController2.DisplayMessage.ENTER_PIN) {
            mainHandler.post(new Runnable() {
                public final void run() {
                    EmvSwipeController.listener.onDisplayMessage(displayText);
                }
            });
        }
    }

    protected final void onReturnUpdateCAPKResult(final boolean isSuccess) {
        DebugLog.log("[EmvSwipe] [onReturnUpdateCAPKResult] isSuccess : " + isSuccess);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnSetAutoConfigResult(isSuccess);
            }
        });
    }

    protected final void onNoDeviceDetected() {
        DebugLog.log("[EmvSwipe] [onNoDeviceDetected]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onNoDeviceDetected();
            }
        });
    }

    /**
     * COMM_ERROR clears the current command and, under responseLock, increments wakeCount and
     * wakes the waiters, so waitForDeviceReady returns false. When OTA is supported, several codes
     * also notify the OTA controller: CMD_NOT_AVAILABLE and TIMEOUT with a message, and the others
     * with an empty string. Failures of the OTA controller are ignored. The listener is told last,
     * on the main thread.
     */
    protected final void onError(final EmvSwipeController2.ErrorCode errorCode, final String errorMessage) {
        DebugLog.log("[EmvSwipe] [onError] errorState : " + errorCode + ", errorMessage : " + errorMessage);
        EmvSwipeController2.ErrorCode commError = EmvSwipeController2.ErrorCode.COMM_ERROR;
        if (errorCode == commError) {
            commandChannel.clearCommand();
            synchronized (responseLock) {
                wakeCount++;
                responseLock.notifyAll();
            }
        }
        if (EmvSwipeController2.otaSupported && (errorCode == commError || errorCode == EmvSwipeController2.ErrorCode.CRC_ERROR
                || errorCode == EmvSwipeController2.ErrorCode.DEVICE_BUSY || errorCode == EmvSwipeController2.ErrorCode.INPUT_INVALID
                || errorCode == EmvSwipeController2.ErrorCode.UNKNOWN)) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
            } catch (Throwable ignored) {
            }
        }
        if (errorCode == EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE && EmvSwipeController2.otaSupported) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
            } catch (Throwable ignored) {
            }
        }
        if (errorCode == EmvSwipeController2.ErrorCode.TIMEOUT && EmvSwipeController2.otaSupported) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
            } catch (Throwable ignored) {
            }
        }
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onError(errorCode, errorMessage);
            }
        });
    }

    protected final void onReturnEmvCardBalance(final boolean isSuccess, final String tlv) {
        DebugLog.log("[EmvSwipe] [onReturnEmvCardBalance] isSuccess : " + isSuccess + ", tlv : " + tlv);
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onReturnConfirmResult(isSuccess, tlv);
            }
        });
    }

    /**
     * Checks a batch table and starts the exchange with its first tag. Keys must be Integers. Each
     * value must be a String array of non-empty strings: a 2-character code, a 14-character second
     * part and an even-length third part. Only an entry whose code is "15" may carry more
     * elements, which become logEntries and must also have even length. A null or empty table, or
     * any breach of these rules, reports INPUT_INVALID.
     */
    protected final void loadTagTable(Hashtable table) {
        if (state == EmvSwipeController2.ConnectionType.NONE) {
            onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
            return;
        }
        tagTable = table;
        logEntries = null;
        if (table != null && table.size() != 0) {
            ArrayList tagList = new ArrayList();
            // Sorting fixes the send order: keys 3, 1, 2 are sent as 1, 2, 3, and tagOrder keeps
            // that order for storing the replies.
            Object[] keys = table.keySet().toArray();
            Arrays.sort(keys);
            for (int i = 0; i < keys.length; i++) {
                String[] entry = (String[]) table.get(keys[i]);
                if (entry == null || entry.length < 3) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                if (!entry[0].equalsIgnoreCase("15") && entry.length != 3) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                for (int k = 0; k < entry.length; k++) {
                    String part = entry[k];
                    if (part == null || part.length() == 0) {
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                }
                if (entry[0].length() != 2) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                if (entry[1].length() != 14) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                if (entry[2].length() % 2 != 0) {
                    onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                // If several entries use code "15", the last one processed replaces logEntries.
                if (entry[0].equalsIgnoreCase("15")) {
                    logEntries = new String[entry.length - 3];
                    for (int m = 0; m < logEntries.length; m++) {
                        if (entry[m + 3].length() % 2 != 0) {
                            onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        logEntries[m] = entry[m + 3];
                    }
                }
                // The tag payload is the three parts joined; parts of 2, 14 and 4 characters give
                // a 20-character string, which hexToBytes decodes later.
                tagList.add(entry[0] + entry[1] + entry[2]);
            }
            tagIndex = 0;
            logIndex = 0;
            tagOrder = new int[tagList.size()];
            for (int k = 0; k < keys.length; k++) {
                tagOrder[k] = (Integer) keys[k];
            }
            tagValues = new String[tagList.size()];
            for (int k = 0; k < tagList.size(); k++) {
                tagValues[k] = (String) tagList.get(k);
            }
            // A new result table and zeroed indexes are in place before the first send, so the
            // replies of this batch start from an empty table.
            resultTable = new Hashtable();
            sendNextTag();
            return;
        }
        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
    }

    protected final void onDevicePlugged() {
        DebugLog.log("[EmvSwipe] [onDevicePlugged]");
        mainHandler.post(new Runnable() {
            public final void run() {
                EmvSwipeController.listener.onRequestAnotherCard();
            }
        });
    }

    /**
     * Handles headset broadcasts only while the controller is in AUDIO or NONE state; other states
     * ignore them. Its headsetConnected and headsetEventSeen fields are what the request guards
     * and updatePlugState read.
     */
    final class HeadsetPlugReceiver extends BroadcastReceiver {
        private boolean headsetConnected = false;
        private boolean headsetEventSeen = false;
        private EmvSwipeController outerController;

        private HeadsetPlugReceiver(EmvSwipeController controller) {
            super();
            outerController = controller;
        }

        public final void onReceive(Context context, Intent intent) {
            if (outerController.getState() != EmvSwipeController2.ConnectionType.AUDIO
                    && outerController.getState() != EmvSwipeController2.ConnectionType.NONE) {
                return;
            }
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
                headsetEventSeen = true;
                int plugState = intent.getExtras().getInt("state");
                int microphone = intent.getExtras().getInt("microphone");
                // A plug counts as connected only when both the state extra and the microphone
                // extra are non-zero, so a headset without a microphone reads as disconnected.
                headsetConnected = plugState != 0 && microphone != 0;
                final AudioManager audioManager = (AudioManager) context.getSystemService("audio");
                if (headsetConnected) {
                    // On connect, the receiver refreshes the audio settings and tells the listener
                    // through onDevicePlugged only if updatePlugState recorded the device as
                    // plugged. For a few listed models, it restarts a running recorder with a 200
                    // ms pause on this broadcast thread, then applies the volume workaround.
                    refreshVolumeSettings(false);
                    if (EmvSwipeController.devicePlugged) {
                        outerController.onDevicePlugged();
                    }
                    String model = Build.MODEL;
                    if ((model.equalsIgnoreCase("DROID Pro") || model.equalsIgnoreCase("DROID2")
                            || model.equalsIgnoreCase("DROIDX") || model.equalsIgnoreCase("MB612")
                            || model.equalsIgnoreCase("ME525+")) && EmvSwipeController.audioSession.isRunning()) {
                        EmvSwipeController.audioSession.stop();
                        try {
                            Thread.sleep(200L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        try {
                            EmvSwipeController.audioSession.start();
                        } catch (Exception ignored) {
                        }
                    }
                    EmvSwipeController.this.applyVolumeWorkaround();
                    return;
                }
                // On disconnect, the listener hears onDeviceUnplugged if the device was recorded
                // as plugged, and an external controller is torn down. If that controller was
                // running audio, the internal audio mode is started again from state NONE.
                if (EmvSwipeController.devicePlugged) {
                    outerController.onDeviceUnplugged();
                }
                if (externalMode) {
                    BBDeviceController.ActiveFunction activeFunction = deviceController.getActiveFunction();
                    externalMode = false;
                    deviceController.stopAudio();
                    deviceController.releaseBBDeviceController();
                    deviceController = null;
                    if (activeFunction == BBDeviceController.ActiveFunction.AUDIO) {
                        EmvSwipeController.this.resetState();
                        EmvSwipeController.this.startAudioMode();
                    }
                }
                // Clearing ackData makes the next request ask the device again, and cancelling
                // drops replies that are still in flight.
                EmvSwipeController.ackData = null;
                EmvSwipeController.this.cancelPendingCommand();
                // The volume is then changed: to 0 after 300 ms on a separate thread when the
                // workaround is on, to the maximum for one listed model, or to 0 at once
                // otherwise.
                if (AudioSettings.volumeWorkaround) {
                    new Thread(new Runnable() {
                        public final void run() {
                            try {
                                Thread.sleep(300L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            audioManager.setStreamVolume(3, 0, 0);
                        }
                    }).start();
                } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                    audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
                } else {
                    audioManager.setStreamVolume(3, 0, 0);
                }
                if (AudioSettings.IsBusy) {
                    AudioSettings.endSession();
                }
            }
        }
    }
}
