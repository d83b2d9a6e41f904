/*
 * Drives a card reader over the headset audio link, or hands the same requests to an s_2 session
 * object once startSession has switched to it, and relays device events to the listener. Request
 * methods check input and connection state on the calling thread. They then start a worker thread
 * that blocks in waitForDeviceReady until sessionKey is set, and that worker either forwards to
 * bbposSession or encodes a DataFrame for packetQueue. Replies arrive through dispatchPacket and
 * handleDeviceMessage, and results leave through the on* methods, which post to the Handler made
 * on the constructing thread. Nearly all state is static, so the most recently constructed
 * controller's wiring is shared.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.comm.s_2;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

// Audio session controller: device commands, headset lifecycle and listener callbacks.
class EmvSwipeController {

/**
 * Table given to loadCommandTable. Its sorted keys become tagIds and its values become
 * commandApdus and apduList. On the session path, sendNextCommand passes the whole table to
 * bbposSession.a instead of walking it.
 */
protected static Hashtable commandTable;
/**
 * Extra strings taken from the entry whose type field is "15". sendNextApdu walks them with
 * apduIndex after every command in commandApdus has answered. It is null when no such entry
 * exists, which makes sendNextApdu report the batch result at once.
 */
protected static String[] apduList;

/**
 * Sorted Integer keys of commandTable. tagIds[i] is the key under which the response to
 * commandApdus[i] is stored in responseTable, so the two arrays must stay in the same order.
 */
private static int[] tagIds;
/**
 * Each element joins the type, the 14-character field and the data field of one table entry, in
 * ascending key order. commandIndex points at the command in flight, and handleResponse advances
 * it.
 */
private static String[] commandApdus;
private static int commandIndex;
/**
 * Next position in apduList. sendNextApdu increments it on the worker thread before building the
 * frame, and loadCommandTable rewinds it to 0.
 */
private static int apduIndex;

/**
 * Collects responses keyed by tag during a batch. It is handed whole to the listener when the
 * batch ends, or when a response does not end in 9000.
 */
private static Hashtable responseTable;
private static boolean maskPanEnabled;
/**
 * Created by the constructor with the no-argument Handler constructor, so it is bound to the
 * constructing thread's Looper. Listener callbacks and volume retries are posted here.
 */
private static Handler handler;
/**
 * Registered for headset-plug broadcasts by the constructor and set to null by release().
 * checkNotDeleted treats null as a released controller.
 */
private static HeadsetReceiver headsetReceiver;
/**
 * Music-stream volume read at construction. release() writes it back after setVolumeForDevice and
 * the unplug handler have changed the stream.
 */
private static int originalVolume;
/**
 * Last value given to setHeadsetConnected on the local path. HeadsetReceiver raises
 * onDevicePlugged and onDeviceUnplugged only while it is true.
 */
private static boolean headsetConnected = false;
private static Context context;
protected static EmvSwipeController2.EmvSwipeListener listener;
/**
 * Monitor for the handshake. waitForDeviceReady waits on it. setSessionKey, the -15 status branch
 * of handleDeviceMessage and a COMM_ERROR in onError each call notify to release one waiter.
 */
protected static final Object waitLock = new Object();

protected static byte[] signatureBytes = new byte[] { 67, 66, 47, 78, 111, 80, 97 };
/**
 * Sends DataFrames and AckFrames. enqueuePacket, sendErrorAck and sendPollCommand all go through
 * it, and the unplug and cancel paths clear it.
 */
private static ToneSender packetQueue;
/**
 * Audio input side. It is started and stopped together with packetQueue, and refreshAudioSettings
 * reconfigures it when AudioConfig.volumeRevision changes.
 */
private static AudioReceiver receiver;
/**
 * Holds the command the controller is expecting back. Request workers clear it before sending, and
 * dispatchPacket compares incoming frame commands against it before handing the frame over.
 */
private static ProtocolConstants commandSender;
protected static s_2 bbposSession;

/**
 * While true, request methods skip the headset checks and forward to bbposSession instead of
 * encoding frames. startSession sets it; release() and an unplug clear it.
 */
protected static boolean usingBbposSession;

protected static boolean isStarted;
/**
 * True only while startSession's posted runnable calls stopAudio. It makes stopAudio skip the OTA
 * notification and, on the local path, leave currentMode unchanged.
 */
protected static boolean setupInProgress;

/**
 * Set by cancelTransaction. While it is true, dispatchPacket and handleDeviceMessage drop every
 * incoming frame, until the next enqueuePacket clears it.
 */
private static boolean sessionCancelled;
/**
 * Size of the last application list given to onRequestSelectApplication, or -1 before any list
 * arrives.
 */
private static int applicationCount;
/**
 * Amount fields written by startEmv after validation and read by encodeAmountData. Consumers reset
 * them to "0" and "" once they have gone into a frame or session table. A non-null transactionType
 * changes how onRequestSetAmount reacts.
 */
static String transactionAmount;
static String cashbackAmount;
static String currencyCode;
static EmvSwipeController2.TransactionType transactionType;

/**
 * The only per-instance state. It is NONE until startAudio or startSessionWithKey runs, and most
 * request methods refuse with COMM_LINK_UNINITIALIZED while it is NONE.
 */
private EmvSwipeController2.ConnectionType currentMode = EmvSwipeController2.ConnectionType.NONE;
/**
 * Number of 240-byte chunks already sent from updatePayload or encryptedDataBuffer. The senders
 * read it to slice the next chunk and pre-increment it to number the frame. sendHexData rewinds it
 * to 0.
 */
private static int chunkIndex;
private static byte[] updatePayload;
protected static boolean isAudioPrepared;
/**
 * Set by a -16 status in handleDeviceMessage. Any other ack clears it, and so does enqueuePacket.
 */
protected static boolean awaitingAck;

/**
 * Null until the handshake completes, and waitForDeviceReady blocks request threads while it is
 * null. startEmv compares its bytes against fixed thresholds to choose the start-frame layout. An
 * unplug resets it to null, so the next request repeats the handshake.
 */
protected static byte[] sessionKey;
protected static final byte[] headerBytes;

private static byte[] encryptedDataBuffer;

static {
    // Initial values before any instance exists. The constructor resets the same fields again,
    // except that it sets the amounts to empty strings rather than "0".
    originalVolume = 0;
    headsetConnected = false;
    sessionKey = null;
    usingBbposSession = false;
    isStarted = false;
    setupInProgress = false;
    sessionCancelled = false;
    applicationCount = -1;
    transactionAmount = "0";
    cashbackAmount = "0";
    currencyCode = "";
    transactionType = null;
    chunkIndex = 0;
    isAudioPrepared = false;
    awaitingAck = false;
    headerBytes = new byte[] { -30, -104, -30, 49 };
}

/**
 * Resets the shared static state and wires this instance into FrameCodec and AudioConfig.
 * Constructing a second controller therefore takes over the listener, the audio sender and the
 * receiver from the first. Any previous headset receiver is unregistered before the new one is
 * registered, so only one stays registered.
 */
protected EmvSwipeController(final Context appContext, final EmvSwipeController2.EmvSwipeListener emvSwipeListener) {
    // The application context is used so that the broadcast registration is not tied to the
    // caller's component. The registration lasts until release() unregisters it.
    EmvSwipeController.context = appContext.getApplicationContext();
    EmvSwipeController.listener = emvSwipeListener;
    // Runs before receiver and packetQueue are created. On the first construction both are still
    // null, so refreshAudioSettings skips reconfiguring them.
    refreshAudioSettings(false);
    Trace.init();
    FrameCodec.controller = this;
    EmvSwipeController.handler = new Handler();
    EmvSwipeController.packetQueue = new ToneSender(this, appContext);
    EmvSwipeController.receiver = new AudioReceiver(this);
    EmvSwipeController.commandSender = new ProtocolConstants(this);
    EmvSwipeController.sessionKey = null;
    EmvSwipeController.usingBbposSession = false;
    EmvSwipeController.isStarted = false;
    EmvSwipeController.sessionCancelled = false;
    EmvSwipeController.headsetConnected = false;
    EmvSwipeController.applicationCount = -1;
    EmvSwipeController.transactionAmount = "";
    EmvSwipeController.cashbackAmount = "";
    EmvSwipeController.currencyCode = "";
    EmvSwipeController.transactionType = null;
    EmvSwipeController.encryptedDataBuffer = null;
    EmvSwipeController.chunkIndex = 0;
    EmvSwipeController.isAudioPrepared = false;
    EmvSwipeController.awaitingAck = false;
    EmvSwipeController.commandTable = null;
    EmvSwipeController.apduList = null;
    EmvSwipeController.tagIds = null;
    EmvSwipeController.commandApdus = null;
    EmvSwipeController.commandIndex = 0;
    EmvSwipeController.apduIndex = 0;
    EmvSwipeController.responseTable = null;
    EmvSwipeController.maskPanEnabled = false;
    AudioConfig.controller = this;
    AudioConfig.toneSender = EmvSwipeController.packetQueue;
    AudioConfig.audioReceiver = EmvSwipeController.receiver;
    AudioConfig.context = appContext;
    // Unregister failures are ignored, for example when release() has already removed the old
    // receiver.
    final HeadsetReceiver previousReceiver = EmvSwipeController.headsetReceiver;
    if (previousReceiver != null) {
        try {
            EmvSwipeController.context.unregisterReceiver(previousReceiver);
        } catch (Exception ex) {}
    }
    // Stream 3 is AudioManager.STREAM_MUSIC. release() restores this level after
    // setVolumeForDevice and the unplug handler have changed it.
    EmvSwipeController.originalVolume = ((AudioManager) EmvSwipeController.context.getSystemService("audio")).getStreamVolume(3);
    final IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
    final HeadsetReceiver newReceiver = EmvSwipeController.headsetReceiver = new HeadsetReceiver(this);
    EmvSwipeController.context.registerReceiver(newReceiver, filter);
}

protected static void onReturnPowerOffNfcResult(final boolean isSuccess) {
    Trace.log("[EmvSwipe] [onReturnPowerOffNfcResult] isSuccess : " + isSuccess);
}

protected static void onReturnFelicaCardDataResult(final EmvSwipeController2.DeviceStatus deviceStatus, final String result) {
    Trace.log("[EmvSwipe] [onReturnFelicaCardDataResult] nfcDataExchangeStatus : " + deviceStatus + ", result : " + result);
}

protected static void onReturnNfcDataResult(final EmvSwipeController2.DeviceStatus deviceStatus, final String data, final int dataLength) {
    Trace.log("[EmvSwipe] [onReturnNfcDataResult] nfcDataExchangeStatus : " + deviceStatus + ", data : " + data + ", dataLength : " + dataLength);
}

/**
 * Single entry point for outgoing data frames. It resets the receiver retry count, the ack flag
 * and the cancel flag, so a cancelled session accepts replies again, and then returns
 * packetQueue.send's result. Every caller turns false into DEVICE_BUSY.
 */
protected static boolean enqueuePacket(final DataFrame commGroupPacket) {
    EmvSwipeController.receiver.retryCount = 0;
    EmvSwipeController.awaitingAck = false;
    EmvSwipeController.sessionCancelled = false;
    return EmvSwipeController.packetQueue.send(commGroupPacket);
}

// Builds the amount, cashback, currency and transaction type block sent with a start EMV command.
protected static byte[] encodeAmountData() {
    String amount = EmvSwipeController.transactionAmount;
    String cashback = EmvSwipeController.cashbackAmount;
    final String currency = EmvSwipeController.currencyCode;
    final EmvSwipeController2.TransactionType type = EmvSwipeController.transactionType;
    final Hashtable exponents = HexUtil.currencyExponents;
    int exponent;
    // Currency codes missing from HexUtil.currencyExponents fall back to two fraction digits.
    // startEmv already rejects such codes before amount data is stored, so the fallback is only
    // reached by other inputs.
    if (exponents.containsKey(currency)) {
        exponent = (Integer) exponents.get(currency);
    } else {
        exponent = 2;
    }
    String amountFraction = "";
    // Example with exponent 2 and amount "12.5". The split gives "12" and "5", padding turns them
    // into "0000000012" and "50", and the twelve digits "000000001250" go to hexToBytes.
    int dot = amount.indexOf(".");
    if (dot != -1) {
        amountFraction = amount.substring(dot + 1);
        amount = amount.substring(0, dot);
    }
    // When the input fits startEmv's pattern, the padded integer and fraction parts total twelve
    // digits. Exponent 0 gives twelve integer digits and no fraction.
    final int integerDigits = 12 - exponent;
    while (amount.length() < integerDigits) {
        amount = "0" + amount;
    }
    while (amountFraction.length() < exponent) {
        amountFraction = amountFraction + "0";
    }
    final byte[] amountBytes = FrameCodec.hexToBytes(amount + amountFraction);
    String cashbackFraction = "";
    dot = cashback.indexOf(".");
    if (dot != -1) {
        cashbackFraction = cashback.substring(dot + 1);
        cashback = cashback.substring(0, dot);
    }
    while (cashback.length() < integerDigits) {
        cashback = "0" + cashback;
    }
    while (cashbackFraction.length() < exponent) {
        cashbackFraction = cashbackFraction + "0";
    }
    final byte[] cashbackBytes = FrameCodec.hexToBytes(cashback + cashbackFraction);
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // currencyCode was left-padded to four characters by startEmv, and startEmv checked that it
    // converts to two bytes.
    final byte[] currencyBytes = FrameCodec.hexToBytes(currency);
    // Each type writes amount, cashback and currency followed by its own type byte. INQUIRY writes
    // six zero bytes in place of each amount. A type matching none of the branches yields an empty
    // array.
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

/**
 * Throws once release() has set headsetReceiver to null. It resets currentMode first, so a caller
 * that catches the exception is left in NONE.
 */
private void checkNotDeleted() {
    if (headsetReceiver == null) {
        currentMode = EmvSwipeController2.ConnectionType.NONE;
        throw new IllegalStateException("EmvSwipeController has been deleted already");
    }
}

/**
 * Sets the music stream to its maximum minus AudioConfig.volumeOffset, except that one listed
 * model is set to zero. For example, a maximum of 15 with an offset of 2 targets 13. If the first
 * set does not take, a retry is posted with flag 1 (AudioManager.FLAG_SHOW_UI). With
 * AudioConfig.delayedVolume the whole set runs 300 ms later on the handler.
 */
private void setVolumeForDevice() {
    final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    final String model = Build.MODEL;
    // This model is set to zero first and still falls through to the branches below, which may
    // raise it again.
    if (model.equalsIgnoreCase("MI 1SC")) {
        audioManager.setStreamVolume(3, 0, 0);
    }
    // Delayed path: the set and its single retry both run on the handler thread, 300 ms after this
    // call.
    if (AudioConfig.delayedVolume) {
        EmvSwipeController.handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                final AudioManager manager = audioManager;
                manager.setStreamVolume(3, manager.getStreamMaxVolume(3) - AudioConfig.volumeOffset, 0);
                if (audioManager.getStreamVolume(3) != audioManager.getStreamMaxVolume(3) - AudioConfig.volumeOffset) {
                    EmvSwipeController.handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioConfig.volumeOffset, 1);
                        }
                    });
                }
            }
        }, 300L);
    } else if (model.equalsIgnoreCase("vivo S11t")) {
        // For this model the target is zero rather than the maximum, with one retry if the stream
        // does not report zero.
        audioManager.setStreamVolume(3, 0, 0);
        if (audioManager.getStreamVolume(3) != 0) {
            EmvSwipeController.handler.post(new Runnable() {
                @Override
                public final void run() {
                    audioManager.setStreamVolume(3, 0, 1);
                }
            });
        }
    }
    else {
        audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioConfig.volumeOffset, 0);
        if (audioManager.getStreamVolume(3) != audioManager.getStreamMaxVolume(3) - AudioConfig.volumeOffset) {
            EmvSwipeController.handler.post(new Runnable() {
                @Override
                public final void run() {
                    audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - AudioConfig.volumeOffset, 1);
                }
            });
        }
    }
}

/**
 * Sends commandApdus[commandIndex] as frame 118 with sub-byte 33. On the session path the whole
 * commandTable goes to bbposSession.a and no local indexing happens. currentMode is not checked
 * here: loadCommandTable checks it before the first call, and handleResponse triggers the later
 * ones.
 */
private void sendNextCommand() {
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            onNoDeviceDetected();
            return;
        }
    }
    // The work leaves the calling thread because waitForDeviceReady may block on waitLock until
    // the handshake ends.
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                EmvSwipeController.bbposSession.a(EmvSwipeController.commandTable);
                return;
            }
            EmvSwipeController.commandSender.clearCommand();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] hexToBytes = FrameCodec.hexToBytes(EmvSwipeController.commandApdus[EmvSwipeController.commandIndex]);
            // Layout: header byte, 33, 255, two zero bytes, the byte length of the command as two
            // big-endian bytes, then the command bytes. A 261-byte command gives the length bytes
            // 0x01 0x05.
            byteArrayOutputStream.write(AudioConfig.headerByte);
            byteArrayOutputStream.write(33);
            byteArrayOutputStream.write(255);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(hexToBytes.length >> 8 & 0xFF);
            byteArrayOutputStream.write(hexToBytes.length & 0xFF);
            byteArrayOutputStream.write(hexToBytes, 0, hexToBytes.length);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)118, byteArray))) {
                EmvSwipeController.this.onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

/**
 * Sends the next apduList entry in the same frame 118 layout as sendNextCommand but with sub-byte
 * 27. When there is no list or it is exhausted, it reports responseTable instead, which ends the
 * batch.
 */
private void sendNextApdu() {
    if (EmvSwipeController.commandTable == null || EmvSwipeController.apduList == null || EmvSwipeController.apduIndex >= EmvSwipeController.apduList.length) {
        onReturnViposBatchExchangeApduResult(EmvSwipeController.responseTable);
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            onNoDeviceDetected();
            return;
        }
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            EmvSwipeController.commandSender.clearCommand();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            final byte[] hexToBytes = FrameCodec.hexToBytes(EmvSwipeController.apduList[EmvSwipeController.apduIndex]);
            // The index is advanced before sending, so a reply handled afterwards sees it already
            // past this entry.
            ++EmvSwipeController.apduIndex;
            byteArrayOutputStream.write(AudioConfig.headerByte);
            byteArrayOutputStream.write(27);
            byteArrayOutputStream.write(255);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(hexToBytes.length >> 8 & 0xFF);
            byteArrayOutputStream.write(hexToBytes.length & 0xFF);
            byteArrayOutputStream.write(hexToBytes, 0, hexToBytes.length);
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)118, byteArray))) {
                EmvSwipeController.this.onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

/**
 * Snapshots volumeRevision and headsetRoute, lets AudioConfig.applyVolume update them, then
 * reconfigures only the side whose setting changed. flushSession is passed through: endSession
 * passes true and the other callers pass false.
 */
private static void refreshAudioSettings(final boolean flushSession) {
    final int revision = AudioConfig.volumeRevision;
    final boolean headsetWanted = AudioConfig.headsetRoute;
    AudioConfig.applyVolume(flushSession);
    if (EmvSwipeController.receiver != null &&
        revision != AudioConfig.volumeRevision) {
        EmvSwipeController.receiver.reconfigure();
    }
    if (EmvSwipeController.packetQueue != null &&
        headsetWanted != AudioConfig.headsetRoute) {
        EmvSwipeController.packetQueue.reconfigure();
    }
}

/**
 * Sends an AckFrame with status -14 for the given command. handleDeviceMessage treats the same
 * status from the device as a request to resend.
 */
protected static void sendErrorAck(final byte command) {
    EmvSwipeController.packetQueue.sendAck(new AckFrame(command, (byte)(-14)));
}

/**
 * Entry point for data frames from the device. Nothing passes while sessionCancelled is set.
 * Command 78 is dropped while packetQueue.getPendingCommand() is not -1. The outgoing queue is
 * cleared unless the frame matches commandSender's current command with a non-zero status, and
 * then commandSender handles the frame.
 */
protected static void dispatchPacket(final DataFrame dataFrame) {
    if (EmvSwipeController.sessionCancelled) {
        return;
    }
    if (dataFrame.getCommand() == 78 && EmvSwipeController.packetQueue.getPendingCommand() != -1) {
        return;
    }
    if (EmvSwipeController.commandSender.getCommand() != dataFrame.getCommand() || dataFrame.getStatus() == 0) {
        EmvSwipeController.packetQueue.clear();
    }
    EmvSwipeController.commandSender.handleFrame(dataFrame);
}

static String getCurrencyCode() {
    return EmvSwipeController.currencyCode;
}

protected static void onReturnPowerOnNfcResult(final boolean isSuccess, final String response, final int responseLength) {
    Trace.log("[EmvSwipe] [onReturnPowerOnNfcResult] isSuccess : " + isSuccess + ", response : " + response + ", responseLength : " + responseLength);
}

protected static void onIdle() {
}

/**
 * Compares two byte arrays as unsigned big-endian values over the first array's length, returning
 * -1, 0 or 1; a null first array counts as smaller. The masking matters: 0x90 counts as 144, not
 * -112, so it ranks above 0x10. Example: 07 0B 62 against 07 0B 61 differs at the last byte and
 * returns 1.
 */
static int compareUnsigned(final byte[] array, final byte[] array2) {
    if (array == null) {
        return -1;
    }
    int result = 0;
    for (int i = 0; i < array.length; ++i) {
        if ((array[i] & 0xFF) > (array2[i] & 0xFF)) {
            result = 1;
            break;
        }
        if ((array[i] & 0xFF) < (array2[i] & 0xFF)) {
            result = -1;
            break;
        }
    }
    return result;
}

/**
 * Sends an AckFrame with status 0 for the given command, the counterpart of sendErrorAck's -14.
 */
protected static void sendPollCommand(final byte command) {
    EmvSwipeController.packetQueue.sendAck(new AckFrame(command, (byte)0));
}

/**
 * Delegates to Capk.parseTlv. onReturnEmvCardDataResult reads maskedPAN from the returned table.
 */
protected static Hashtable parseTlvToTable(final String tlv) {
    return Capk.parseTlv(tlv);
}

/**
 * Switches to the s_2 session. On the handler thread it stops the local audio path, sets
 * usingBbposSession, creates the session and passes it the table and any non-empty
 * AudioConfig.payload. The caller polls every 10 ms until the session exists and callback.ready is
 * true, then waits 500 ms more. It must not run on the handler's own thread, because the posted
 * work could not start while that thread polls.
 */
protected final void startSession(final Hashtable hashtable) {
    EmvSwipeController.bbposSession = null;
    final ReaderCallback callback = new ReaderCallback(this);
    EmvSwipeController.handler.post(new Runnable() {
            @Override
            public final void run() {
                // setupInProgress keeps stopAudio from notifying the OTA controller. If the
                // controller was in AUDIO on the local path, it also keeps currentMode at AUDIO
                // while the session takes over.
                EmvSwipeController.setupInProgress = true;
                stopAudio();
                EmvSwipeController.setupInProgress = false;
                EmvSwipeController.usingBbposSession = true;
                (EmvSwipeController.bbposSession = new s_2(EmvSwipeController.context, callback)).q1(true);
                EmvSwipeController.bbposSession.b(hashtable);
                if (!AudioConfig.payload.equals("")) {
                    EmvSwipeController.bbposSession.C1(AudioConfig.payload);
                }
            }
        });
    while (EmvSwipeController.bbposSession == null || !callback.ready) {
        try {
            Thread.sleep(10L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    try {
        Thread.sleep(500L);
    } catch (InterruptedException ex2) {
        ex2.printStackTrace();
    }
}

protected final void onReturnInjectMasterKeyResult(final boolean isSuccess, final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnInjectMasterKeyResult] isSuccess : " + isSuccess + ", data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnCAPKList(final List capkList) {
    Trace.log("[EmvSwipe] [onReturnCAPKList] capkList : " + capkList);
    // Listener callbacks are logged on the raising thread and then posted to handler. The listener
    // therefore runs on the thread that constructed the controller, whichever worker or audio
    // thread produced the event.
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnCAPKList(capkList);
        }
    });
}

/**
 * Handshake gate that the request workers call before sending. With no sessionKey, it sends frame
 * 80 carrying the header byte, 0 and -6, then waits on waitLock until setSessionKey, a -15 ack or
 * a COMM_ERROR wakes it. It returns true only if a key exists afterwards, so a COMM_ERROR or an
 * interrupt yields false and the caller drops its request. Once a key is set, later calls return
 * at once.
 */
protected final boolean waitForDeviceReady() {
    if (EmvSwipeController.sessionKey == null) {
        final byte[] array = new byte[3];
        array[0] = AudioConfig.headerByte;
        array[2] = (byte)(-6);
        // enqueuePacket resets sessionCancelled, so this handshake also re-enables incoming frames
        // after cancelTransaction.
        if (!enqueuePacket(new DataFrame((byte)80, array))) {
            onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            return false;
        }
        synchronized (EmvSwipeController.waitLock) {
            try {
                EmvSwipeController.waitLock.wait();
            }
            catch (InterruptedException ex) {}
        }
    }
    return EmvSwipeController.sessionKey != null;
}

protected final void onReturnCAPKDetail(final Capk capk) {
    Trace.log("[EmvSwipe] [onReturnCAPKDetail] capk : " + capk);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            listener.onReturnCAPKDetail(capk);
        }
    });
}

protected final void onOnlineProcessDataDetected() {
    Trace.log("[EmvSwipe] [onOnlineProcessDataDetected]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnEmvReport(final String tlv) {
    Trace.log("[EmvSwipe] [onReturnEmvReport] tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnEmvReport(tlv);
        }
    });
}

protected final void onReturnDeviceInfo(final Hashtable deviceInfoTable) {
    Trace.log("[EmvSwipe] [onReturnDeviceInfo] deviceInfoTable : " + deviceInfoTable);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            listener.onReturnDeviceInfo(deviceInfoTable);
        }
    });
}

protected final void onBatteryLow(final EmvSwipeController2.BatteryLevel status) {
    Trace.log("[EmvSwipe] [onBatteryLow] batteryStatus : " + status);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            listener.onBatteryLow(status);
        }
    });
}

protected final void onWaitingForCard(final EmvSwipeController2.CardEntryMode checkCardMode) {
    Trace.log("[EmvSwipe] [onWaitingForCard] checkCardMode : " + checkCardMode);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            listener.onWaitingForCard(checkCardMode);
        }
    });
}

protected final void onReturnKeyExchangeResult(final boolean isSuccess, final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnKeyExchangeResult] isSuccess : " + isSuccess + ", data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnCheckCardResult(final EmvSwipeController2.CardReadResult cardReadResult) {
    Trace.log("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + cardReadResult);
    // The single-argument form forwards null decodeData, so the listener receives a null table for
    // results that carry no decoded data.
    this.onReturnCheckCardResult(cardReadResult, null);
}

protected final void onReturnCheckCardResult(final EmvSwipeController2.CardReadResult cardStatus, final Hashtable decodeData) {
    Trace.log("[EmvSwipe] [onReturnCheckCardResult] cardStatus : " + cardStatus + ", decodeData : " + decodeData);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            listener.onReturnCheckCardResult(cardStatus, decodeData);
        }
    });
}

protected final void onBatchDataDetected() {
    Trace.log("[EmvSwipe] [onBatchDataDetected]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onRequestDisplayText(final EmvSwipeController2.DisplayMessage displayText) {
    Trace.log("[EmvSwipe] [onRequestDisplayText] displayText : " + displayText);
    // ENTER_AMOUNT and ENTER_PIN are logged but never reach the listener; every other message is
    // posted.
    if (displayText == EmvSwipeController2.DisplayMessage.ENTER_AMOUNT || displayText == EmvSwipeController2.DisplayMessage.ENTER_PIN) {
        return;
    }
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestDisplayText(displayText);
        }
    });
}

protected final void onReturnBatchData(final String tlv) {
    Trace.log("[EmvSwipe] [onReturnBatchData] tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnBatchData(tlv);
        }
    });
}

/**
 * Besides forwarding to the listener, COMM_ERROR empties the send queue and wakes a thread blocked
 * in waitForDeviceReady. Link, format and timeout errors are also reported to the
 * BBDeviceOTAController singleton, and any throwable from that call is swallowed so error delivery
 * continues.
 */
protected final void onError(final EmvSwipeController2.ErrorCode errorState, final String errorMessage) {
    Trace.log("[EmvSwipe] [onError] errorState : " + errorState + ", errorMessage : " + errorMessage);
    if (errorState == EmvSwipeController2.ErrorCode.COMM_ERROR) {
        // Without this notify, a worker waiting for the handshake would stay blocked after the
        // link failed. With the key still null it then returns false.
        EmvSwipeController.packetQueue.clear();
        synchronized (EmvSwipeController.waitLock) {
            EmvSwipeController.waitLock.notify();
        }
    }
    // These five codes pass an empty message; CMD_NOT_AVAILABLE and TIMEOUT pass their own text
    // below.
    if (errorState == EmvSwipeController2.ErrorCode.COMM_ERROR || errorState == EmvSwipeController2.ErrorCode.CRC_ERROR || errorState == EmvSwipeController2.ErrorCode.DEVICE_BUSY || errorState == EmvSwipeController2.ErrorCode.INPUT_INVALID || errorState == EmvSwipeController2.ErrorCode.UNKNOWN) {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
        } catch (Throwable t) {}
    }
    if (errorState == EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE) {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
        } catch (Throwable t2) {}
    }
    if (errorState == EmvSwipeController2.ErrorCode.TIMEOUT) {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
        } catch (Throwable t3) {}
    }
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onError(errorState, errorMessage);
        }
    });
}

protected final void onReturnEmvReportList(final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnEmvReportList] data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnEmvReportList(data);
        }
    });
}

protected final void onReturnIntegrityCheckResult(final boolean isSuccess) {
    Trace.log("[EmvSwipe] [onReturnIntegrityCheckResult] isSuccess : " + isSuccess);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReversalDataDetected() {
    Trace.log("[EmvSwipe] [onReversalDataDetected]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

/**
 * Sends frame 28 with one byte: 0 for APPROVED, 1 for DECLINED and 0 for any other result; the
 * session path reports CMD_NOT_AVAILABLE. The checks before it match the other request methods:
 * COMM_LINK_UNINITIALIZED in mode NONE, then on the local path a released controller throws and an
 * unplugged headset reports no device.
 */
protected final void sendApprovalResult(final EmvSwipeController2.ReferralResult result) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            onNoDeviceDetected();
            return;
        }
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                return;
            }
            byte value;
            if (result == EmvSwipeController2.ReferralResult.APPROVED) {
                value = 0;
            }
            else if (result == EmvSwipeController2.ReferralResult.DECLINED) {
                value = 1;
            }
            else {
                value = 0;
            }
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)28, new byte[] { value }))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

protected final void onReturnTransactionLog(final String tlv) {
    Trace.log("[EmvSwipe] [onReturnTransactionLog] + tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnStartEmvResult(final EmvSwipeController2.ResultCode resultCode) {
    Trace.log("[EmvSwipe] [onReturnStartEmvResult] result : " + resultCode);
    // Delegates with an empty key serial number.
    this.onReturnStartEmvResult(resultCode, "");
}

protected final void onReturnViposBatchExchangeApduResult(final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnViposBatchExchangeApduResult] data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnViposBatchExchangeApduResult(data);
        }
    });
}

protected final void onReturnStartEmvResult(final EmvSwipeController2.ResultCode result, final String keySerialNumber) {
    Trace.log("[EmvSwipe] [onReturnStartEmvResult] result : " + result + ", ksn : " + keySerialNumber);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

/**
 * When no transactionType is stored, the listener is asked for an amount. Otherwise startEmv's
 * amount data is still pending, for example when the chosen frame layout did not consume it. In
 * that case a ResetTask thread starts if the headset is plugged, and no device is reported if not.
 */
protected final void onRequestSetAmount() {
    Trace.log("[EmvSwipe] [onRequestSetAmount]");
    if (transactionType == null) {
        EmvSwipeController.handler.post(new Runnable() {
            @Override
            public final void run() {
                listener.onRequestSetAmount();
            }
        });
        return;
    }
    if (headsetReceiver.headsetPlugged) {
        new Thread(new ResetTask(this)).start();
        return;
    }
    onNoDeviceDetected();
}

protected final void onReturnUpdateTerminalSettingResult(final EmvSwipeController2.TagStatus terminalSettingStatus) {
    Trace.log("[EmvSwipe] [onReturnUpdateTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnUpdateTerminalSettingResult(terminalSettingStatus);
        }
    });
}

protected final void onReturnReversalData(final String tlv) {
    Trace.log("[EmvSwipe] [onReturnReversalData] tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnReversalData(tlv);
        }
    });
}

protected final void onReturnReadTerminalSettingResult(final EmvSwipeController2.TagStatus terminalSettingStatus, final String value) {
    Trace.log("[EmvSwipe] [onReturnReadTerminalSettingResult] terminalSettingStatus : " + terminalSettingStatus + ", value : " + value);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnReadTerminalSettingResult(terminalSettingStatus, value);
        }
    });
}

protected final void onReturnNfcDetectCardResult(final Hashtable nfcDetectCardTable) {
    Trace.log("[EmvSwipe] [onReturnNfcDetectCardResult] data : " + nfcDetectCardTable);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnTransactionResult(final EmvSwipeController2.TransactionResult transResult, final Hashtable decodeData) {
    // decodeData is logged, but only transResult reaches the listener.
    Trace.log("[EmvSwipe] [onReturnTransactionResult] transResult : " + transResult + ", data : " + decodeData);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnTransactionResult(transResult);
        }
    });
}

/**
 * Sends frame 12 with byte 0 when arqc is true and 1 otherwise. The session path reports
 * CMD_NOT_AVAILABLE instead.
 */
protected final void sendOnlineConfirm(final boolean arqc) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            onNoDeviceDetected();
            return;
        }
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                return;
            }
            final byte value = arqc ? ((byte)0) : 1;
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)12, new byte[] { value }))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

protected final void onRequestPinEntry() {
    Trace.log("[EmvSwipe] [onRequestPinEntry]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestPinEntry();
        }
    });
}

/**
 * Handles acknowledgement frames by status. -16 only sets awaitingAck, and -14 makes packetQueue
 * resend. -12 returns without acknowledging, as does a -15 for a command other than the pending
 * one. A -15 while sessionKey is null completes the handshake. The remaining statuses acknowledge
 * the frame; -11 and statuses without their own branch also act on the command: 122 reports
 * waiting for a card, 126 a successful cancel, and 104 sends the next update chunk.
 */
protected final void handleDeviceMessage(final AckFrame ackFrame) {
    // Cleared before the cancel check, so even a frame dropped below ends the ack wait.
    EmvSwipeController.awaitingAck = false;
    if (EmvSwipeController.sessionCancelled) {
        return;
    }
    if (ackFrame.getStatus() == -16) {
        EmvSwipeController.awaitingAck = true;
        return;
    }
    else if (ackFrame.getStatus() == -14) {
        EmvSwipeController.packetQueue.resend();
        return;
    }
    else if (ackFrame.getStatus() == -15) {
        if (EmvSwipeController.sessionKey == null) {
            EmvSwipeController.packetQueue.acknowledge(ackFrame);
            // A non-null key is stored so that waiting request workers proceed, and notify
            // releases the one blocked in waitForDeviceReady.
            EmvSwipeController.sessionKey = FrameCodec.hexToBytes("000000");
            synchronized (EmvSwipeController.waitLock) {
                EmvSwipeController.waitLock.notify();
            }
            return;
        }
        // A -15 that does not match the pending command is ignored without an acknowledge; a
        // matching one reports CMD_NOT_AVAILABLE and is acknowledged at the end.
        if (EmvSwipeController.packetQueue.getPendingCommand() != ackFrame.getCommand()) {
            return;
        }
        onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
    }
    else if (ackFrame.getStatus() == -13) {
        onError(EmvSwipeController2.ErrorCode.TIMEOUT, "");
    }
    else {
        if (ackFrame.getStatus() == -12) {
            return;
        }
        if (ackFrame.getStatus() == -11) {
            onBatteryLow(EmvSwipeController2.BatteryLevel.LOW);
            // This branch acknowledges before the per-command action, and its return skips the
            // acknowledge at the end of the method.
            EmvSwipeController.packetQueue.acknowledge(ackFrame);
            if (ackFrame.getCommand() == 122) {
                onWaitingForCard(EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT);
            }
            else if (ackFrame.getCommand() == 126) {
                onReturnCancelCheckCardResult(true);
            }
            else if (ackFrame.getCommand() == 104) {
                sendChunk();
            }
            return;
        }
        // -10 reports critical battery and, unlike -11, does no per-command action before the
        // acknowledge.
        if (ackFrame.getStatus() == -10) {
            onBatteryLow(EmvSwipeController2.BatteryLevel.CRITICALLY_LOW);
        }
        else if (ackFrame.getCommand() == 122) {
            onWaitingForCard(EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT);
        }
        else if (ackFrame.getCommand() == 126) {
            onReturnCancelCheckCardResult(true);
        }
        else if (ackFrame.getCommand() == 104) {
            sendChunk();
        }
    }
    EmvSwipeController.packetQueue.acknowledge(ackFrame);
}

protected final void onReturnViposExchangeApduResult(final String apdu) {
    Trace.log("[EmvSwipe] [onReturnViposExchangeApduResult] apdu : " + apdu);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnViposExchangeApduResult(apdu);
        }
    });
}

protected final void onReturnCancelCheckCardResult(final boolean isSuccess) {
    Trace.log("[EmvSwipe] [onReturnCancelCheckCardResult] isSuccess : " + isSuccess);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnCancelCheckCardResult(isSuccess);
        }
    });
}

protected final void onReturnKsn(final Hashtable ksnTable) {
    Trace.log("[EmvSwipe] [onReturnKsn] ksnTable : " + ksnTable);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnKsn(ksnTable);
        }
    });
}

protected final void onReturnEmvCardBalance(final boolean isSuccess, final String tlv) {
    Trace.log("[EmvSwipe] [onReturnEmvCardBalance] isSuccess : " + isSuccess + ", tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnEmvCardBalance(isSuccess, tlv);
        }
    });
}

/**
 * Frame 36 carries 0 when enable is true and 1 when it is false. On the session path the flag goes
 * to bbposSession.n1.
 */
protected final void sendCardBalanceRequest(final boolean enable) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            onNoDeviceDetected();
            return;
        }
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                EmvSwipeController.bbposSession.n1(enable);
                return;
            }
            final DataFrame frame;
            if (enable) {
                frame = new DataFrame((byte)36, new byte[1]);
            }
            else {
                frame = new DataFrame((byte)36, new byte[] { 1 });
            }
            if (!EmvSwipeController.enqueuePacket(frame)) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

protected final void onReturnApduResult(final boolean isSuccess, final String apdu, final int apduLength) {
    Trace.log("[EmvSwipe] [onReturnApduResult] isSuccess : " + isSuccess + ", apdu : " + apdu + ", apduLength : " + apduLength);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnApduResult(isSuccess, apdu, apduLength);
        }
    });
}

protected final void onRequestCheckServerConnectivity() {
    Trace.log("[EmvSwipe] [onRequestCheckServerConnectivity]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestCheckServerConnectivity();
        }
    });
}

protected final void onReturnPowerOnIccResult(final boolean isSuccess, final String ksn, final String atr, final int atrLength) {
    Trace.log("[EmvSwipe] [onReturnPowerOnIccResult] isSuccess : " + isSuccess + ", ksn : " + ksn + ", atr : " + atr + ", atrLength : " + atrLength);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnPowerOnIccResult(isSuccess, ksn, atr, atrLength);
        }
    });
}

protected final void onReturnEmvCardNumber(final String cardNumber) {
    Trace.log("[EmvSwipe] [onReturnEmvCardNumber] cardNumber : <redacted>");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnEmvCardNumber(cardNumber);
        }
    });
}

protected final void onReturnEncryptDataResult(final boolean isSuccess, final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnEncryptDataResult] isSuccess : " + isSuccess + ", data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnEncryptDataResult(isSuccess, data);
        }
    });
}

/**
 * On the local path, volume is raised only on the change from false to true, and only if
 * HeadsetReceiver has already seen a plug event with a headset present; the flag is stored in
 * every case. On the session path the flag only goes to bbposSession.q1, and headsetConnected is
 * left unchanged.
 */
protected final void setHeadsetConnected(final boolean connected) {
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
        if (EmvSwipeController.headsetConnected != connected && connected && EmvSwipeController.headsetReceiver.headsetEventSeen && EmvSwipeController.headsetReceiver.headsetPlugged) {
            this.setVolumeForDevice();
        }
        EmvSwipeController.headsetConnected = connected;
    }
    else {
        EmvSwipeController.bbposSession.q1(connected);
    }
}

/**
 * Stores the key from the handshake, reapplies the audio settings that depend on it, and wakes one
 * thread blocked in waitForDeviceReady.
 */
protected final void setSessionKey(final byte[] sessionKey) {
    EmvSwipeController.sessionKey = sessionKey;
    refreshAudioSettings(false);
    synchronized (EmvSwipeController.waitLock) {
        EmvSwipeController.waitLock.notify();
    }
}

protected final void onRequestTerminalTime() {
    Trace.log("[EmvSwipe] [onRequestTerminalTime]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestTerminalTime();
        }
    });
}

/**
 * Clears AudioConfig.payload and refreshes audio settings with flushSession true. On the local
 * path it only checks that the controller was not released and sends no frame itself.
 */
protected final void endSession() {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (EmvSwipeController.usingBbposSession) {
        EmvSwipeController.bbposSession.f();
    }
    else {
        checkNotDeleted();
    }
    AudioConfig.payload = "";
    refreshAudioSettings(true);
}

protected final void onReturnEmvLoadLog(final String[] loadLogs) {
    Trace.log("[EmvSwipe] [onReturnEmvLoadLog] loadLogs : " + loadLogs);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onRequestVerifyID(final String tlv) {
    Trace.log("[EmvSwipe] [onRequestVerifyID] tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestVerifyID(tlv);
        }
    });
}

protected final EmvSwipeController2.ConnectionType getCurrentMode() {
    return this.currentMode;
}

/**
 * Checks the mode and the string parameters on the calling thread. A worker then either forwards
 * the non-null values to bbposSession.a1 or sends frame 122, and the mode is used only on the
 * session path. checkCardTimeout is required in practice, because Integer.parseInt(null) throws
 * and ends in INPUT_INVALID.
 */
protected final void startCheckCard(final Hashtable hashtable) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    s_2.w2_2 checkCardMode;
    // The accepted strings differ from startEmv's: SWIPE_INSERT, SWIPE_TAP, INSERT_TAP and
    // SWIPE_INSERT_TAP. A missing key means SWIPE_OR_INSERT, and a value that is neither the enum
    // nor a string is INPUT_INVALID.
    if (hashtable.containsKey("checkCardMode")) {
        final Object value = hashtable.get("checkCardMode");
        if (value instanceof EmvSwipeController2.CardEntryMode) {
            checkCardMode = HexUtil.toReaderCheckCardMode((EmvSwipeController2.CardEntryMode)value);
            if (checkCardMode == null) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
        }
        else if (value instanceof String) {
            final String mode = (String)value;
            if (mode.equals("SWIPE")) {
                checkCardMode = s_2.w2_2.SWIPE;
            }
            else if (mode.equals("INSERT")) {
                checkCardMode = s_2.w2_2.INSERT;
            }
            else if (mode.equals("TAP")) {
                checkCardMode = s_2.w2_2.TAP;
            }
            else if (mode.equals("SWIPE_INSERT")) {
                checkCardMode = s_2.w2_2.SWIPE_OR_INSERT;
            }
            else if (mode.equals("SWIPE_TAP")) {
                checkCardMode = s_2.w2_2.SWIPE_OR_TAP;
            }
            else if (mode.equals("INSERT_TAP")) {
                checkCardMode = s_2.w2_2.INSERT_OR_TAP;
            }
            else {
                if (!mode.equals("SWIPE_INSERT_TAP")) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                checkCardMode = s_2.w2_2.SWIPE_OR_INSERT_OR_TAP;
            }
        }
        else {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
    }
    else {
        checkCardMode = s_2.w2_2.SWIPE_OR_INSERT;
    }
    final s_2.w2_2 readerMode = checkCardMode;
    if (!EmvSwipeController.usingBbposSession) {
        this.checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            this.onNoDeviceDetected();
            return;
        }
    }
    String checkCardTimeout;
    String orderId;
    String randomNumber;
    String encPinKey;
    String encDataKey;
    String encMacKey;
    String amount;
    // A value of the wrong type makes its cast throw ClassCastException, which is reported as
    // INPUT_INVALID.
    try {
        checkCardTimeout = (String)hashtable.get("checkCardTimeout");
        orderId = (String)hashtable.get("orderID");
        randomNumber = (String)hashtable.get("randomNumber");
        encPinKey = (String)hashtable.get("encPinKey");
        encDataKey = (String)hashtable.get("encDataKey");
        encMacKey = (String)hashtable.get("encMacKey");
        amount = (String)hashtable.get("amount");
    }
    catch (Exception ex) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
        return;
    }
    if (randomNumber != null && checkCardTimeout == null) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
        return;
    }
    int timeout;
    try {
        timeout = Integer.parseInt(checkCardTimeout);
    }
    catch (Exception ex) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
        return;
    }
    // The timeout goes out as two bytes, which bounds it to 0 through 65535.
    if (timeout < 0 || timeout > 65535) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_OUT_OF_RANGE, "");
        return;
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                final Hashtable sessionTable = new Hashtable();
                if (readerMode != null) {
                    sessionTable.put("checkCardMode", readerMode);
                }
                if (checkCardTimeout != null) {
                    sessionTable.put("checkCardTimeout", checkCardTimeout);
                }
                if (orderId != null) {
                    sessionTable.put("orderID", orderId);
                }
                if (randomNumber != null) {
                    sessionTable.put("randomNumber", randomNumber);
                }
                if (encPinKey != null) {
                    sessionTable.put("encPinKey", encPinKey);
                }
                if (encDataKey != null) {
                    sessionTable.put("encDataKey", encDataKey);
                }
                if (encMacKey != null) {
                    sessionTable.put("encMacKey", encMacKey);
                }
                if (amount != null) {
                    sessionTable.put("amount", amount);
                }
                EmvSwipeController.bbposSession.a1(sessionTable);
                return;
            }
            EmvSwipeController.commandSender.clearCommand();
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Frame 122 body: header byte, then the big-endian timeout (60 gives 0x00 0x3C), then
            // orderId and randomNumber. Each of the last two is a one-byte length followed by its
            // bytes, or a single 0 when absent.
            byteArrayOutputStream.write(AudioConfig.headerByte);
            byteArrayOutputStream.write((byte)(timeout >> 8));
            byteArrayOutputStream.write((byte)timeout);
            if (orderId != null) {
                final byte[] hexToBytes = FrameCodec.hexToBytes(orderId);
                byteArrayOutputStream.write(hexToBytes.length);
                byteArrayOutputStream.write(hexToBytes, 0, hexToBytes.length);
            }
            else {
                byteArrayOutputStream.write(0);
            }
            if (randomNumber != null) {
                final byte[] hexToBytes2 = FrameCodec.hexToBytes(randomNumber);
                byteArrayOutputStream.write(hexToBytes2.length);
                byteArrayOutputStream.write(hexToBytes2, 0, hexToBytes2.length);
            }
            else {
                byteArrayOutputStream.write(0);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)122, byteArray))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

protected final void resetMode() {
    this.currentMode = EmvSwipeController2.ConnectionType.NONE;
}

/**
 * Valid only in AUDIO mode; otherwise it reports INVALID_FUNCTION_IN_CURRENT_MODE. It stops either
 * the session's audio or the local sender and receiver, then returns to NONE. The exception is the
 * local path during startSession's setup, where the mode is left at AUDIO.
 */
protected final void stopAudio() {
    if (this.currentMode == EmvSwipeController2.ConnectionType.AUDIO) {
        if (!EmvSwipeController.setupInProgress) {
            try {
                BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
            } catch (Throwable t) {}
        }
        if (EmvSwipeController.usingBbposSession) {
            EmvSwipeController.bbposSession.h();
        }
        else {
            checkNotDeleted();
            EmvSwipeController.packetQueue.stop();
            EmvSwipeController.receiver.stop();
            if (EmvSwipeController.setupInProgress) {
                return;
            }
        }
        this.currentMode = EmvSwipeController2.ConnectionType.NONE;
        return;
    }
    onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
}

protected final void onRequestClearDisplay() {
    Trace.log("[EmvSwipe] [onRequestClearDisplay]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestClearDisplay();
        }
    });
}

/**
 * Valid only from NONE. The mode is set to AUDIO before anything starts. If the receiver throws,
 * the sender is stopped again, the mode goes back to NONE and FAIL_TO_START_AUDIO is reported. On
 * the session path it calls bbposSession.g instead.
 */
protected final void startAudio() {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.currentMode = EmvSwipeController2.ConnectionType.AUDIO;
        if (EmvSwipeController.usingBbposSession) {
            EmvSwipeController.bbposSession.g();
            return;
        }
        checkNotDeleted();
        EmvSwipeController.packetQueue.start();
        try {
            EmvSwipeController.receiver.start();
            return;
        }
        catch (Exception ex) {
            EmvSwipeController.packetQueue.stop();
            this.currentMode = EmvSwipeController2.ConnectionType.NONE;
            onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, "");
            return;
        }
    }
    onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
}

protected final void onRequestOnlineProcess(final String tlv) {
    Trace.log("[EmvSwipe] [onRequestOnlineProcess] tlv : " + tlv);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            // Trace is flushed before the listener takes over the online step.
            Trace.flush();
            EmvSwipeController.listener.onRequestOnlineProcess(tlv);
        }
    });
}

/**
 * Ends an existing session according to its a0 value, calls b0 and drops the reference.
 * usingBbposSession is not changed here.
 */
protected final void releaseSession() {
    final s_2 session = EmvSwipeController.bbposSession;
    if (session != null) {
        if (session.a0() == s_2.y2_2.AUDIO) {
            EmvSwipeController.bbposSession.h();
        }
        else if (EmvSwipeController.bbposSession.a0() == s_2.y2_2.USB) {
            EmvSwipeController.bbposSession.Z();
        }
        EmvSwipeController.bbposSession.b0();
        EmvSwipeController.bbposSession = null;
    }
}

protected final void onRequestFinalConfirm() {
    Trace.log("[EmvSwipe] [onRequestFinalConfirm]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestFinalConfirm();
        }
    });
}

/**
 * Drops queued outgoing data and blocks incoming frames through sessionCancelled until the next
 * enqueuePacket. It sends no frame to the device itself.
 */
protected final void cancelTransaction() {
    if (!EmvSwipeController.usingBbposSession) {
        checkNotDeleted();
    }
    EmvSwipeController.sessionCancelled = true;
    EmvSwipeController.packetQueue.clear();
}

protected final void onRequestReferProcess(final String pan) {
    // The PAN is kept out of the log and is not passed to the listener.
    Trace.log("[EmvSwipe] [onRequestReferProcess] pan : <redacted>");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestReferProcess();
        }
    });
}

/**
 * Tears down the controller. The session is released if one is active; otherwise the release check
 * runs. Both audio sides are then stopped, the headset receiver is unregistered, the original
 * music volume is restored, and headsetReceiver is set to null. From then until another controller
 * is constructed, checkNotDeleted throws, including on a second local release.
 */
protected final void release() {
    if (EmvSwipeController.usingBbposSession) {
        try {
            EmvSwipeController.bbposSession.b0();
            EmvSwipeController.bbposSession = null;
        }
        catch (Exception ex) {
            throw new IllegalStateException("EmvSwipeController has been deleted already");
        }
        EmvSwipeController.usingBbposSession = false;
    }
    else {
        checkNotDeleted();
    }
    EmvSwipeController.packetQueue.stop();
    EmvSwipeController.receiver.stop();
    try {
        EmvSwipeController.context.unregisterReceiver(EmvSwipeController.headsetReceiver);
    }
    catch (Exception ex) {}
    ((AudioManager) EmvSwipeController.context.getSystemService("audio")).setStreamVolume(3, EmvSwipeController.originalVolume, 0);
    EmvSwipeController.headsetReceiver = null;
}

/**
 * Validates every input on the calling thread and stores amount data in the shared static fields.
 * A worker then either forwards a table to bbposSession.F1 or builds a start frame whose layout
 * depends on sessionKey. Any validation failure reports through onError and sends nothing.
 */
protected final void startEmv(final Hashtable table) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    final String terminalTime = (String)table.get("terminalTime");
    final String checkCardTimeout = (String)table.get("checkCardTimeout");
    final String setAmountTimeout = (String)table.get("setAmountTimeout");
    final String selectApplicationTimeout = (String)table.get("selectApplicationTimeout");
    final String finalConfirmTimeout = (String)table.get("finalConfirmTimeout");
    final String onlineProcessTimeout = (String)table.get("onlineProcessTimeout");
    final String pinEntryTimeout = (String)table.get("pinEntryTimeout");
    final String orderId = (String)table.get("orderID");
    final String randomNumber = (String)table.get("randomNumber");
    byte[] terminalTimeBytes = null;
    boolean fieldsChecked = true;
    try {
        // Amount data is used only when all four keys are present. Otherwise the stored fields
        // keep whatever values they already had.
        if (table.containsKey("amount") && table.containsKey("cashbackAmount") && table.containsKey("currencyCode")
                && table.containsKey("transactionType")) {
            // fieldsChecked stays false while validation runs, so the finally block wipes the four
            // fields after any early return. No half-checked amount is left for encodeAmountData.
            fieldsChecked = false;
            EmvSwipeController.transactionAmount = (String)table.get("amount");
            EmvSwipeController.cashbackAmount = (String)table.get("cashbackAmount");
            EmvSwipeController.currencyCode = (String)table.get("currencyCode");
            EmvSwipeController.transactionType = (EmvSwipeController2.TransactionType)table.get("transactionType");
            if (EmvSwipeController.transactionAmount == null || EmvSwipeController.transactionAmount.equals("")) {
                EmvSwipeController.transactionAmount = "0";
            }
            if (EmvSwipeController.cashbackAmount == null || EmvSwipeController.cashbackAmount.equals("")) {
                EmvSwipeController.cashbackAmount = "0";
            }
            // Commas become decimal points, so "1,50" is read as 1.50.
            EmvSwipeController.transactionAmount = EmvSwipeController.transactionAmount.replaceAll(",", ".");
            EmvSwipeController.cashbackAmount = EmvSwipeController.cashbackAmount.replaceAll(",", ".");
            // Left-pads the code to four characters, for example "12" becomes "0012"; it must then
            // convert to exactly two bytes.
            while (EmvSwipeController.currencyCode.length() < 4) {
                EmvSwipeController.currencyCode = "0" + EmvSwipeController.currencyCode;
            }
            try {
                if (FrameCodec.hexToBytes(EmvSwipeController.currencyCode).length != 2) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            }
            catch (Exception ex) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            if (EmvSwipeController.transactionType == null) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            final Hashtable exponents = HexUtil.currencyExponents;
            if (!exponents.containsKey(EmvSwipeController.currencyCode)) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            final int exponent = (Integer)exponents.get(EmvSwipeController.currencyCode);
            // With exponent 2 the pattern is \d{1,10}(\.\d{1,2})?. "12.5" passes, while "12.345"
            // or an eleven-digit integer part fails with INPUT_INVALID_FORMAT. The same pattern
            // applies to cashback.
            String amountPattern;
            if (exponent > 0) {
                amountPattern = "\\d{1," + (12 - exponent) + "}(\\.\\d{1," + exponent + "})?";
            }
            else {
                amountPattern = "\\d{1,12}";
            }
            if (!Pattern.matches(amountPattern, EmvSwipeController.transactionAmount)) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            final double amount = Double.parseDouble(EmvSwipeController.transactionAmount);
            if (!Pattern.matches(amountPattern, EmvSwipeController.cashbackAmount)) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
                return;
            }
            final double cashback = Double.parseDouble(EmvSwipeController.cashbackAmount);
            final EmvSwipeController2.TransactionType type = EmvSwipeController.transactionType;
            // GOODS, SERVICES, TRANSFER, PAYMENT and REFUND need a positive amount and no
            // cashback. CASHBACK needs both amounts positive. Other types, such as INQUIRY, skip
            // the amount checks.
            if (type != EmvSwipeController2.TransactionType.GOODS && type != EmvSwipeController2.TransactionType.SERVICES
                    && type != EmvSwipeController2.TransactionType.TRANSFER && type != EmvSwipeController2.TransactionType.PAYMENT
                    && type != EmvSwipeController2.TransactionType.REFUND) {
                if (type == EmvSwipeController2.TransactionType.CASHBACK && (amount <= 0.0 || cashback <= 0.0)) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            }
            else {
                if (amount <= 0.0) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                if (cashback > 0.0) {
                    this.onError(EmvSwipeController2.ErrorCode.CASHBACK_NOT_SUPPORTED, "");
                    return;
                }
            }
            fieldsChecked = true;
        }
    }
    catch (Exception ex) {
        EmvSwipeController.transactionAmount = "";
        EmvSwipeController.cashbackAmount = "";
        EmvSwipeController.currencyCode = "";
        EmvSwipeController.transactionType = null;
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
        return;
    }
    finally {
        if (!fieldsChecked) {
            EmvSwipeController.transactionAmount = "";
            EmvSwipeController.cashbackAmount = "";
            EmvSwipeController.currencyCode = "";
            EmvSwipeController.transactionType = null;
        }
    }
    final EmvSwipeController2.EmvOption emvOption;
    final Object emvOptionValue = table.get("emvOption");
    // emvOption may be the enum or a string. An empty string or START means START,
    // START_WITH_FORCE_ONLINE selects that option, and any other string is rejected; a missing key
    // means START.
    if (emvOptionValue != null) {
        if (emvOptionValue instanceof EmvSwipeController2.EmvOption) {
            emvOption = (EmvSwipeController2.EmvOption)emvOptionValue;
        }
        else {
            if (!(emvOptionValue instanceof String)) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            if (!emvOptionValue.equals("") && !emvOptionValue.equals("START")) {
                if (!emvOptionValue.equals("START_WITH_FORCE_ONLINE")) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                emvOption = EmvSwipeController2.EmvOption.START_WITH_FORCE_ONLINE;
            }
            else {
                emvOption = EmvSwipeController2.EmvOption.START;
            }
        }
    }
    else {
        emvOption = EmvSwipeController2.EmvOption.START;
    }
    final EmvSwipeController2.CardEntryMode checkCardMode;
    final Object checkCardModeValue = table.get("checkCardMode");
    // A missing checkCardMode means INSERT, while an empty string means null. The mode is used
    // only on the session path.
    if (checkCardModeValue != null) {
        if (checkCardModeValue instanceof EmvSwipeController2.CardEntryMode) {
            checkCardMode = (EmvSwipeController2.CardEntryMode)checkCardModeValue;
        }
        else {
            if (!(checkCardModeValue instanceof String)) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            if (checkCardModeValue.equals("SWIPE")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE;
            }
            else if (checkCardModeValue.equals("INSERT")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.INSERT;
            }
            else if (checkCardModeValue.equals("TAP")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.TAP;
            }
            else if (checkCardModeValue.equals("SWIPE_OR_INSERT")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT;
            }
            else if (checkCardModeValue.equals("SWIPE_OR_TAP")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE_OR_TAP;
            }
            else if (checkCardModeValue.equals("INSERT_OR_TAP")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.INSERT_OR_TAP;
            }
            else if (checkCardModeValue.equals("SWIPE_OR_INSERT_OR_TAP")) {
                checkCardMode = EmvSwipeController2.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
            }
            else {
                if (!checkCardModeValue.equals("")) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
                checkCardMode = null;
            }
        }
    }
    else {
        checkCardMode = EmvSwipeController2.CardEntryMode.INSERT;
    }
    final Object enableDisplayText = table.get("enableDisplayText");
    if (!EmvSwipeController.usingBbposSession) {
        this.checkNotDeleted();
        if (!headsetReceiver.headsetPlugged) {
            this.onNoDeviceDetected();
            return;
        }
    }
    // terminalTime is optional but must be exactly twelve characters when given.
    if (terminalTime != null && terminalTime.length() != 12) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
        return;
    }
    int setAmountValue;
    int checkCardValue;
    int selectApplicationValue;
    int finalConfirmValue;
    int onlineProcessValue;
    // The six timeouts are all or nothing: giving some but not all is INPUT_INVALID. Giving none
    // leaves the limits at -1, which makes the frame builders omit the timeout block.
    // pinEntryTimeout is range-checked, but only the session path passes it on.
    if (checkCardTimeout != null || setAmountTimeout != null || selectApplicationTimeout != null || onlineProcessTimeout != null
            || finalConfirmTimeout != null || pinEntryTimeout != null) {
        if (checkCardTimeout == null || setAmountTimeout == null || selectApplicationTimeout == null || onlineProcessTimeout == null
                || finalConfirmTimeout == null || pinEntryTimeout == null) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
            return;
        }
        try {
            checkCardValue = Integer.parseInt(checkCardTimeout);
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        try {
            setAmountValue = Integer.parseInt(setAmountTimeout);
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        try {
            selectApplicationValue = Integer.parseInt(selectApplicationTimeout);
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        try {
            finalConfirmValue = Integer.parseInt(finalConfirmTimeout);
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        try {
            onlineProcessValue = Integer.parseInt(onlineProcessTimeout);
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        int pinEntryValue;
        try {
            pinEntryValue = Integer.parseInt(pinEntryTimeout);
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
        if (checkCardValue < 0 || checkCardValue > 65535 || setAmountValue < 0 || setAmountValue > 65535
                || selectApplicationValue < 0 || selectApplicationValue > 65535 || finalConfirmValue < 0
                || finalConfirmValue > 65535 || onlineProcessValue < 0 || onlineProcessValue > 65535
                || pinEntryValue < 0 || pinEntryValue > 65535) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_OUT_OF_RANGE, "");
            return;
        }
    }
    else {
        setAmountValue = -1;
        checkCardValue = -1;
        selectApplicationValue = -1;
        finalConfirmValue = -1;
        onlineProcessValue = -1;
    }
    if (terminalTime != null) {
        try {
            // Each pair of decimal digits becomes one byte.
            terminalTimeBytes = new byte[terminalTime.length() / 2];
            // A pair that is not a decimal number makes parseInt throw, which is reported as
            // INPUT_INVALID_FORMAT.
            for (int i = 0; i < terminalTime.length() - 1; i += 2) {
                terminalTimeBytes[i / 2] = (byte)Integer.parseInt(terminalTime.substring(i, i + 2));
            }
        }
        catch (Exception ex) {
            this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
            return;
        }
    }
    final byte[] timeBytes = terminalTimeBytes;
    final int setAmountLimit = setAmountValue;
    final int checkCardLimit = checkCardValue;
    final int selectApplicationLimit = selectApplicationValue;
    final int finalConfirmLimit = finalConfirmValue;
    final int onlineProcessLimit = onlineProcessValue;
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                final Hashtable sessionTable = new Hashtable();
                final s_2.b3_2 readerEmvOption = HexUtil.toReaderEmvOption(emvOption);
                if (readerEmvOption != null) {
                    sessionTable.put("emvOption", readerEmvOption);
                }
                final s_2.w2_2 readerCheckCardMode = HexUtil.toReaderCheckCardMode(checkCardMode);
                if (readerCheckCardMode != null) {
                    sessionTable.put("checkCardMode", readerCheckCardMode);
                }
                if (terminalTime != null) {
                    sessionTable.put("terminalTime", terminalTime);
                }
                if (checkCardTimeout != null) {
                    sessionTable.put("checkCardTimeout", checkCardTimeout);
                }
                if (setAmountTimeout != null) {
                    sessionTable.put("setAmountTimeout", setAmountTimeout);
                }
                if (selectApplicationTimeout != null) {
                    sessionTable.put("selectApplicationTimeout", selectApplicationTimeout);
                }
                if (finalConfirmTimeout != null) {
                    sessionTable.put("finalConfirmTimeout", finalConfirmTimeout);
                }
                if (onlineProcessTimeout != null) {
                    sessionTable.put("onlineProcessTimeout", onlineProcessTimeout);
                }
                if (pinEntryTimeout != null) {
                    sessionTable.put("pinEntryTimeout", pinEntryTimeout);
                }
                if (orderId != null) {
                    sessionTable.put("orderID", orderId);
                }
                if (randomNumber != null) {
                    sessionTable.put("randomNumber", randomNumber);
                }
                if (enableDisplayText != null) {
                    sessionTable.put("enableDisplayText", enableDisplayText);
                }
                // Amount data goes into the session table, and the static fields are reset so that
                // a later startEmv without amount keys does not send it again.
                if (EmvSwipeController.transactionType != null) {
                    final s_2.t2_2 readerTransactionType = HexUtil.toReaderTransactionType(EmvSwipeController.transactionType);
                    if (readerTransactionType == null) {
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    sessionTable.put("transactionType", readerTransactionType);
                    sessionTable.put("currencyCode", EmvSwipeController.getCurrencyCode());
                    sessionTable.put("amount", EmvSwipeController.transactionAmount);
                    sessionTable.put("cashbackAmount", EmvSwipeController.cashbackAmount);
                    EmvSwipeController.transactionAmount = "0";
                    EmvSwipeController.cashbackAmount = "0";
                    EmvSwipeController.transactionType = null;
                    EmvSwipeController.currencyCode = "";
                }
                if (table.containsKey("encOnlineMessageTags")) {
                    sessionTable.put("encOnlineMessageTags", table.get("encOnlineMessageTags"));
                }
                if (table.containsKey("encBatchDataTags")) {
                    sessionTable.put("encBatchDataTags", table.get("encBatchDataTags"));
                }
                if (table.containsKey("encReversalDataTags")) {
                    sessionTable.put("encReversalDataTags", table.get("encReversalDataTags"));
                }
                if (table.containsKey("encPinKey")) {
                    sessionTable.put("encPinKey", table.get("encPinKey"));
                }
                if (table.containsKey("encDataKey")) {
                    sessionTable.put("encDataKey", table.get("encDataKey"));
                }
                if (table.containsKey("encMacKey")) {
                    sessionTable.put("encMacKey", table.get("encMacKey"));
                }
                EmvSwipeController.bbposSession.F1(sessionTable);
                return;
            }
            EmvSwipeController.commandSender.clearCommand();
            final ByteArrayOutputStream stream = new ByteArrayOutputStream();
            stream.write(AudioConfig.headerByte);
            // The byte after the header is 0 for START and 1 for START_WITH_FORCE_ONLINE.
            if (emvOption == EmvSwipeController2.EmvOption.START) {
                stream.write(0);
            }
            else {
                stream.write(1);
            }
            // The frame layout depends on the firmware version reported by the device.
            DataFrame frame;
            // Below 070963, frame -122 carries only the header and option bytes. From 070963 up to
            // 070B61, frame -121 adds terminal time and amount data when a time was given;
            // otherwise frame -122 is used.
            if (EmvSwipeController.compareUnsigned(EmvSwipeController.sessionKey, FrameCodec.hexToBytes("070963")) < 0) {
                frame = new DataFrame((byte)(-122), stream.toByteArray());
            }
            else if (EmvSwipeController.compareUnsigned(EmvSwipeController.sessionKey, FrameCodec.hexToBytes("070963")) >= 0
                    && EmvSwipeController.compareUnsigned(EmvSwipeController.sessionKey, FrameCodec.hexToBytes("070B61")) < 0) {
                if (timeBytes == null) {
                    frame = new DataFrame((byte)(-122), stream.toByteArray());
                }
                else {
                    stream.write(timeBytes, 0, timeBytes.length);
                    if (EmvSwipeController.transactionType != null) {
                        // Pending amount data is written as a 1 flag byte followed by
                        // encodeAmountData's block, otherwise as a single 0. The stored fields are
                        // reset once used.
                        stream.write(1);
                        final byte[] amountData = EmvSwipeController.encodeAmountData();
                        stream.write(amountData, 0, amountData.length);
                        EmvSwipeController.transactionAmount = "0";
                        EmvSwipeController.cashbackAmount = "0";
                        EmvSwipeController.transactionType = null;
                        EmvSwipeController.currencyCode = "";
                    }
                    else {
                        stream.write(0);
                    }
                    frame = new DataFrame((byte)(-121), stream.toByteArray());
                }
            }
            else if (EmvSwipeController.compareUnsigned(EmvSwipeController.sessionKey, FrameCodec.hexToBytes("070B61")) >= 0
                    && EmvSwipeController.compareUnsigned(EmvSwipeController.sessionKey, FrameCodec.hexToBytes("070B63")) < 0) {
                if (timeBytes == null) {
                    frame = new DataFrame((byte)(-122), stream.toByteArray());
                }
                else {
                    stream.write(timeBytes, 0, timeBytes.length);
                    if (EmvSwipeController.transactionType != null) {
                        stream.write(1);
                        final byte[] amountData = EmvSwipeController.encodeAmountData();
                        stream.write(amountData, 0, amountData.length);
                        EmvSwipeController.transactionAmount = "0";
                        EmvSwipeController.cashbackAmount = "0";
                        EmvSwipeController.transactionType = null;
                        EmvSwipeController.currencyCode = "";
                    }
                    else {
                        stream.write(0);
                    }
                    // From 070B61 up to 070B63, the five timeout limits follow when they were
                    // given, two big-endian bytes each; 300 becomes 0x01 0x2C.
                    if (setAmountLimit >= 0) {
                        stream.write(setAmountLimit >> 8 & 0xFF);
                        stream.write(setAmountLimit & 0xFF);
                        stream.write(checkCardLimit >> 8 & 0xFF);
                        stream.write(checkCardLimit & 0xFF);
                        stream.write(selectApplicationLimit >> 8 & 0xFF);
                        stream.write(selectApplicationLimit & 0xFF);
                        stream.write(finalConfirmLimit >> 8 & 0xFF);
                        stream.write(finalConfirmLimit & 0xFF);
                        stream.write(onlineProcessLimit >> 8 & 0xFF);
                        stream.write(onlineProcessLimit & 0xFF);
                    }
                    frame = new DataFrame((byte)(-121), stream.toByteArray());
                }
            }
            else {
                if (EmvSwipeController.compareUnsigned(EmvSwipeController.sessionKey, FrameCodec.hexToBytes("070B63")) < 0) {
                    onError(EmvSwipeController2.ErrorCode.UNKNOWN, "");
                    return;
                }
                // From 070B63 on, a frame without terminal time is -122 carrying the timeouts and
                // the length-prefixed orderId and randomNumber. With a time it is -121, carrying
                // time, amount flag and data, one extra 0 byte, then the same fields.
                if (timeBytes == null) {
                    if (setAmountLimit >= 0) {
                        stream.write(setAmountLimit >> 8 & 0xFF);
                        stream.write(setAmountLimit & 0xFF);
                        stream.write(checkCardLimit >> 8 & 0xFF);
                        stream.write(checkCardLimit & 0xFF);
                        stream.write(selectApplicationLimit >> 8 & 0xFF);
                        stream.write(selectApplicationLimit & 0xFF);
                        stream.write(finalConfirmLimit >> 8 & 0xFF);
                        stream.write(finalConfirmLimit & 0xFF);
                        stream.write(onlineProcessLimit >> 8 & 0xFF);
                        stream.write(onlineProcessLimit & 0xFF);
                    }
                    if (orderId != null) {
                        final byte[] orderIdBytes = FrameCodec.hexToBytes(orderId);
                        stream.write(orderIdBytes.length);
                        stream.write(orderIdBytes, 0, orderIdBytes.length);
                    }
                    else {
                        stream.write(0);
                    }
                    if (randomNumber != null) {
                        final byte[] randomNumberBytes = FrameCodec.hexToBytes(randomNumber);
                        stream.write(randomNumberBytes.length);
                        stream.write(randomNumberBytes, 0, randomNumberBytes.length);
                    }
                    else {
                        stream.write(0);
                    }
                    frame = new DataFrame((byte)(-122), stream.toByteArray());
                }
                else {
                    stream.write(timeBytes, 0, timeBytes.length);
                    if (EmvSwipeController.transactionType != null) {
                        stream.write(1);
                        final byte[] amountData = EmvSwipeController.encodeAmountData();
                        stream.write(amountData, 0, amountData.length);
                        EmvSwipeController.transactionAmount = "0";
                        EmvSwipeController.cashbackAmount = "0";
                        EmvSwipeController.transactionType = null;
                        EmvSwipeController.currencyCode = "";
                    }
                    else {
                        stream.write(0);
                    }
                    stream.write(0);
                    if (setAmountLimit >= 0) {
                        stream.write(setAmountLimit >> 8 & 0xFF);
                        stream.write(setAmountLimit & 0xFF);
                        stream.write(checkCardLimit >> 8 & 0xFF);
                        stream.write(checkCardLimit & 0xFF);
                        stream.write(selectApplicationLimit >> 8 & 0xFF);
                        stream.write(selectApplicationLimit & 0xFF);
                        stream.write(finalConfirmLimit >> 8 & 0xFF);
                        stream.write(finalConfirmLimit & 0xFF);
                        stream.write(onlineProcessLimit >> 8 & 0xFF);
                        stream.write(onlineProcessLimit & 0xFF);
                    }
                    if (orderId != null) {
                        final byte[] orderIdBytes = FrameCodec.hexToBytes(orderId);
                        stream.write(orderIdBytes.length);
                        stream.write(orderIdBytes, 0, orderIdBytes.length);
                    }
                    else {
                        stream.write(0);
                    }
                    if (randomNumber != null) {
                        final byte[] randomNumberBytes = FrameCodec.hexToBytes(randomNumber);
                        stream.write(randomNumberBytes.length);
                        stream.write(randomNumberBytes, 0, randomNumberBytes.length);
                    }
                    else {
                        stream.write(0);
                    }
                    frame = new DataFrame((byte)(-121), stream.toByteArray());
                }
            }
            if (!EmvSwipeController.enqueuePacket(frame)) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

/**
 * Slices the next piece of updatePayload at chunkIndex * 240 and sends it as frame 104, with
 * header, total chunk count and 1-based chunk number. Example: 600 bytes make chunks of 240, 240
 * and 120; once chunkIndex reaches 3 the length is negative and nothing is sent.
 * handleDeviceMessage calls it again when an ack for command 104 reaches its per-command step.
 */
protected final void sendChunk() {
    int length;
    if (EmvSwipeController.chunkIndex * 240 + 240 > EmvSwipeController.updatePayload.length) {
        length = EmvSwipeController.updatePayload.length - EmvSwipeController.chunkIndex * 240;
    }
    else {
        length = 240;
    }
    if (length <= 0) {
        return;
    }
    final byte[] chunk = new byte[length];
    System.arraycopy(EmvSwipeController.updatePayload, EmvSwipeController.chunkIndex * 240, chunk, 0, chunk.length);
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                onError(EmvSwipeController2.ErrorCode.CMD_NOT_AVAILABLE, "");
                return;
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(AudioConfig.headerByte);
            // For 600 bytes, ceil(600 / 240.0) is 3. The count goes out as a single byte.
            byteArrayOutputStream.write((int)Math.ceil(EmvSwipeController.updatePayload.length / 240.0));
            // chunkIndex was read on the calling thread to slice the chunk and is incremented here
            // on the worker. The frame therefore carries the 1-based number of the chunk it holds.
            byteArrayOutputStream.write(++chunkIndex);
            byteArrayOutputStream.write(chunk, 0, chunk.length);
            EmvSwipeController.commandSender.clearCommand();
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)104, byteArrayOutputStream.toByteArray()))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

protected final void onNoDeviceDetected() {
    Trace.log("[EmvSwipe] [onNoDeviceDetected]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onNoDeviceDetected();
        }
    });
}

protected final void onRequestAdviceProcess(final String resultTable) {
    Trace.log("[EmvSwipe] [onRequestAdviceProcess] resultTable : " + resultTable);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

/**
 * Validates a table of String[] entries keyed by Integer, builds the per-command strings in key
 * order, resets the indices and responseTable, and starts the batch with sendNextCommand. Each
 * entry needs a two-character type, a 14-character second field and an even-length third field.
 * Only type "15" may carry more elements, and those become apduList. An empty or null table is
 * still stored and reports INPUT_INVALID.
 */
protected final void loadCommandTable(final Hashtable commandTable) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    EmvSwipeController.commandTable = commandTable;
    if (commandTable == null || commandTable.size() == 0) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
    }
    else {
        EmvSwipeController.apduList = null;
        final ArrayList<String> list = new ArrayList<String>();
        final Object[] keys = commandTable.keySet().toArray();
        // Keys are sorted so that commands run in ascending key order; keys 7 and 3 send the entry
        // for 3 first. tagIds is filled from the same sorted array, so the indices stay aligned.
        Arrays.sort(keys);
        for (int i = 0; i < keys.length; ++i) {
            final String[] entry = (String[])commandTable.get(keys[i]);
            if (entry == null || entry.length < 3) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            if (!entry[0].equalsIgnoreCase("15") && entry.length != 3) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            for (int j = 0; j < entry.length; ++j) {
                if (entry[j] == null || entry[j].length() == 0) {
                    this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            }
            if (entry[0].length() != 2) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            if (entry[1].length() != 14) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            if (entry[2].length() % 2 != 0) {
                this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                return;
            }
            // A later "15" entry replaces the list built from an earlier one.
            if (entry[0].equalsIgnoreCase("15")) {
                EmvSwipeController.apduList = new String[entry.length - 3];
                for (int k = 0; k < EmvSwipeController.apduList.length; ++k) {
                    if (entry[k + 3].length() % 2 != 0) {
                        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                    EmvSwipeController.apduList[k] = entry[k + 3];
                }
            }
            list.add(entry[0] + entry[1] + entry[2]);
        }
        EmvSwipeController.commandIndex = 0;
        EmvSwipeController.apduIndex = 0;
        EmvSwipeController.tagIds = new int[list.size()];
        for (int l = 0; l < keys.length; ++l) {
            // Keys must be Integers; other key types fail with ClassCastException here or earlier
            // in the sort.
            EmvSwipeController.tagIds[l] = (Integer)keys[l];
        }
        EmvSwipeController.commandApdus = new String[list.size()];
        for (int n = 0; n < list.size(); ++n) {
            EmvSwipeController.commandApdus[n] = list.get(n);
        }
        EmvSwipeController.responseTable = new Hashtable();
        this.sendNextCommand();
    }
}

/**
 * With an apduList, the response is stored under the tag at commandIndex - 1, replacing what was
 * there. The APDU phase continues only while responses end in 9000; any other ending reports the
 * table. Without an apduList, the response goes straight to the listener as a single exchange
 * result.
 */
protected final void handleCommandResponse(final String response) {
    if (EmvSwipeController.apduList != null) {
        EmvSwipeController.responseTable.put(EmvSwipeController.tagIds[EmvSwipeController.commandIndex - 1], response);
        if (!response.endsWith("9000")) {
            onReturnViposBatchExchangeApduResult(EmvSwipeController.responseTable);
        } else {
            sendNextApdu();
        }
        return;
    }
    onReturnViposExchangeApduResult(response);
}

protected final void onDevicePlugged() {
    Trace.log("[EmvSwipe] [onDevicePlugged]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onDevicePlugged();
        }
    });
}

/**
 * Sends encryptedDataBuffer in 240-byte pieces as frame 66, with the same header, count and
 * 1-based number layout as sendChunk. On the session path, the whole buffer goes to
 * bbposSession.m1 in one table under "data".
 */
protected final void sendEncryptedChunk(final Hashtable hashtable) {
    int length;
    if (EmvSwipeController.chunkIndex * 240 + 240 > EmvSwipeController.encryptedDataBuffer.length) {
        length = EmvSwipeController.encryptedDataBuffer.length - EmvSwipeController.chunkIndex * 240;
    }
    else {
        length = 240;
    }
    if (length <= 0) {
        return;
    }
    final byte[] chunk = new byte[length];
    System.arraycopy(EmvSwipeController.encryptedDataBuffer, EmvSwipeController.chunkIndex * 240, chunk, 0, chunk.length);
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                Hashtable handle = null;
                if (handle != null) {
                    Hashtable options = null;
                    try {
                        if (options.containsKey("encryptionMethod")) {
                            options.put("encryptionMethod", HexUtil.toReaderEncryptionMethod((EmvSwipeController2.CryptoMode)options.get("encryptionMethod")));
                        }
                        if (options.containsKey("encryptionKeySource")) {
                            options.put("encryptionKeySource", HexUtil.toReaderKeySource((EmvSwipeController2.KeySourceMode)options.get("encryptionKeySource")));
                        }
                        if (options.containsKey("encryptionPaddingMethod")) {
                            options.put("encryptionPaddingMethod", HexUtil.toReaderPaddingMethod((EmvSwipeController2.PaddingMode)options.get("encryptionPaddingMethod")));
                        }
                        if (options.containsKey("keyUsage")) {
                            options.put("keyUsage", HexUtil.toReaderKeyUsage((EmvSwipeController2.KeyType)options.get("keyUsage")));
                        }
                        EmvSwipeController.bbposSession.m1(options);
                        return;
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
                        return;
                    }
                }
                final Hashtable dataTable = new Hashtable();
                dataTable.put("data", EmvSwipeController.encryptedDataBuffer);
                EmvSwipeController.bbposSession.m1(dataTable);
                return;
            }
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(AudioConfig.headerByte);
            byteArrayOutputStream.write((int)Math.ceil(EmvSwipeController.encryptedDataBuffer.length / 240.0));
            byteArrayOutputStream.write(++chunkIndex);
            byteArrayOutputStream.write(chunk, 0, chunk.length);
            EmvSwipeController.commandSender.clearCommand();
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)66, byteArray))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

/**
 * Notifies the OTA controller and drops queued outgoing data. HeadsetReceiver calls it only while
 * headsetConnected is true.
 */
protected final void onDeviceUnplugged() {
    Trace.log("[EmvSwipe] [onDeviceUnplugged]");
    try {
        BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
    } catch (Throwable t) {
    }
    EmvSwipeController.packetQueue.clear();
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onPowerDown() {
    Trace.log("[EmvSwipe] [onPowerDown]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnUpdateCAPKResult(final boolean isSuccess) {
    Trace.log("[EmvSwipe] [onReturnUpdateCAPKResult] isSuccess : " + isSuccess);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnUpdateCAPKResult(isSuccess);
        }
    });
}

/**
 * Accepts only strings whose length is a multiple of 16 characters: 32 passes, 20 fails with
 * INPUT_INVALID. It stores the converted bytes as encryptedDataBuffer, rewinds chunkIndex and
 * sends the first chunk.
 */
protected final void sendHexData(final String data) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        this.checkNotDeleted();
        if (!EmvSwipeController.headsetReceiver.headsetPlugged) {
            this.onNoDeviceDetected();
            return;
        }
    }
    if (data.length() % 16 != 0) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID, "");
        return;
    }
    EmvSwipeController.encryptedDataBuffer = FrameCodec.hexToBytes(data);
    EmvSwipeController.chunkIndex = 0;
    this.sendEncryptedChunk(null);
}

/**
 * With maskPanEnabled false, the result is forwarded unchanged. Otherwise only a card number is
 * reported: empty on failure, else the TLV's maskedPAN with each f or F turned into X and trailing
 * X characters removed. For example, 1234FFFF5678FF becomes 1234XXXX5678. The TLV is parsed on the
 * handler thread.
 */
protected final void onReturnEmvCardDataResult(final boolean isSuccess, final String tlv) {
    Trace.log("[EmvSwipe] [onReturnEmvCardDataResult] isSuccess : " + isSuccess + ", tlv : " + tlv);
    if (!EmvSwipeController.maskPanEnabled) {
        EmvSwipeController.handler.post(new Runnable() {
            @Override
            public final void run() {
                EmvSwipeController.listener.onReturnEmvCardDataResult(isSuccess, tlv);
            }
        });
    }
    else {
        EmvSwipeController.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (!isSuccess) {
                    EmvSwipeController.listener.onReturnEmvCardNumber("");
                    return;
                }
                String maskedPan = (String)parseTlvToTable(tlv).get("maskedPAN");
                if (maskedPan == null) {
                    maskedPan = "";
                }
                String masked;
                for (masked = maskedPan.replaceAll("f", "X").replaceAll("F", "X"); masked.endsWith("X"); masked = masked.substring(0, masked.length() - 1)) {}
                listener.onReturnEmvCardNumber(masked);
            }
        });
    }
}

protected final void onUsbConnected() {
    Trace.log("[EmvSwipe] [onUsbConnected]");
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

/**
 * Logs and notifies the OTA controller with a USB message; a failing notification is swallowed,
 * like the others.
 */
protected final void onUsbDisconnected() {
    Trace.log("[EmvSwipe] [onUsbDisconnected]");
    try {
        BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "USB disconnected");
    } catch (Throwable t) {
    }

    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

protected final void onReturnNfcDataExchangeResult(final boolean isSuccess, final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnNfcDataExchangeResult] isSuccess : " + isSuccess + ", data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

/**
 * Sends frame 18 with the converted data, or with a null body when data is null. The session path
 * passes the string to bbposSession.w1.
 */
protected final void sendNfcData(final String data) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        this.checkNotDeleted();
        if (!EmvSwipeController.headsetReceiver.headsetPlugged) {
            this.onNoDeviceDetected();
            return;
        }
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                EmvSwipeController.bbposSession.w1(data);
                return;
            }
            DataFrame frame;
            if (data != null) {
                frame = new DataFrame((byte)18, FrameCodec.hexToBytes(data));
            }
            else {
                frame = new DataFrame((byte)18, null);
            }
            if (!EmvSwipeController.enqueuePacket(frame)) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

/**
 * Starts the local audio link like startAudio, but only from NONE and without a session branch. It
 * then installs the given key through setSessionKey, so request workers skip the frame 80 exchange
 * when the key is non-null. setSessionKey runs whether or not the receiver started.
 */
protected final void startSessionWithKey(final byte[] array) {
    if (this.currentMode != EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE, "");
        return;
    }
    this.currentMode = EmvSwipeController2.ConnectionType.AUDIO;
    this.checkNotDeleted();
    EmvSwipeController.packetQueue.start();
    try {
        EmvSwipeController.receiver.start();
    }
    catch (Exception ex) {
        EmvSwipeController.packetQueue.stop();
        this.currentMode = EmvSwipeController2.ConnectionType.NONE;
        this.onError(EmvSwipeController2.ErrorCode.FAIL_TO_START_AUDIO, "");
    }
    this.setSessionKey(array);
}

protected final void onReturnEmvTransactionLog(final String[] transactionLogs) {
    Trace.log("[EmvSwipe] [onReturnEmvTransactionLog] transactionLogs : " + transactionLogs);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
        }
    });
}

/**
 * Needs a twelve-character id whose character pairs parse as decimal numbers, giving six bytes for
 * frame -128; a pair like "07" becomes byte 7. The session path passes the original string to
 * bbposSession.A1.
 */
protected final void sendIdCommand(final String id) {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        this.checkNotDeleted();
        if (!EmvSwipeController.headsetReceiver.headsetPlugged) {
            this.onNoDeviceDetected();
            return;
        }
    }
    if (id.length() != 12) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
        return;
    }
    final byte[] idBytes;
    try {
        idBytes = new byte[id.length() / 2];
        for (int i = 0; i < id.length() - 1; i += 2) {
            idBytes[i / 2] = (byte)Integer.parseInt(id.substring(i, i + 2));
        }
    }
    catch (Exception ex) {
        this.onError(EmvSwipeController2.ErrorCode.INPUT_INVALID_FORMAT, "");
        return;
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                EmvSwipeController.bbposSession.A1(id);
                return;
            }
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)(-128), idBytes))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

/**
 * Sends frame 8 carrying only the header byte, or calls bbposSession.c on the session path.
 */
protected final void requestDeviceStatus() {
    if (this.currentMode == EmvSwipeController2.ConnectionType.NONE) {
        this.onError(EmvSwipeController2.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        return;
    }
    if (!EmvSwipeController.usingBbposSession) {
        this.checkNotDeleted();
        if (!EmvSwipeController.headsetReceiver.headsetPlugged) {
            this.onNoDeviceDetected();
            return;
        }
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            if (!waitForDeviceReady()) {
                return;
            }
            if (EmvSwipeController.usingBbposSession) {
                EmvSwipeController.bbposSession.c();
                return;
            }
            EmvSwipeController.commandSender.clearCommand();
            if (!EmvSwipeController.enqueuePacket(new DataFrame((byte)8, new byte[] { AudioConfig.headerByte }))) {
                onError(EmvSwipeController2.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }).start();
}

protected final void onReturnCAPKLocation(final String location) {
    Trace.log("[EmvSwipe] [onReturnCAPKLocation] location : " + location);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnCAPKLocation(location);
        }
    });
}

/**
 * Forwards the payload to the session when one is active; otherwise it only checks that the
 * controller was not released. In both cases AudioConfig.applyPayload runs on a new thread.
 */
protected final void sendKeyUpdate(final String payload) {
    if (EmvSwipeController.usingBbposSession) {
        EmvSwipeController.bbposSession.C1(payload);
    } else {
        this.checkNotDeleted();
    }
    new Thread(new Runnable() {
        @Override
        public final void run() {
            AudioConfig.applyPayload(payload);
        }
    }).start();
}

/**
 * Stores a command response under its tag and sends the next command. After the last command, the
 * response is stored again under that last tag, and the APDU phase starts if it ends in 9000;
 * otherwise the table is reported. Example: with two commands, the first response sends command 2,
 * and the second sets commandIndex to 2 and moves on.
 */
protected final void handleResponse(final String response) {
    EmvSwipeController.responseTable.put(EmvSwipeController.tagIds[EmvSwipeController.commandIndex], response);
    ++EmvSwipeController.commandIndex;
    if (EmvSwipeController.commandIndex < EmvSwipeController.commandApdus.length) {
        this.sendNextCommand();
    }
    if (EmvSwipeController.commandIndex >= EmvSwipeController.commandApdus.length) {
        EmvSwipeController.responseTable.put(EmvSwipeController.tagIds[EmvSwipeController.commandIndex - 1], response);
        if (!response.endsWith("9000")) {
            onReturnViposBatchExchangeApduResult(EmvSwipeController.responseTable);
        } else {
            sendNextApdu();
        }
        return;
    }
}

protected final void onReturnEncryptPinResult(final Hashtable data) {
    Trace.log("[EmvSwipe] [onReturnEncryptPinResult] data : " + data);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnEncryptPinResult(data);
        }
    });
}

protected final void onRequestSelectApplication(final ArrayList appList) {
    Trace.log("[EmvSwipe] [onRequestSelectApplication] appList : " + appList);
    // The count is recorded before posting, so it is already set when the listener runs.
    EmvSwipeController.applicationCount = appList.size();
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onRequestSelectApplication(appList);
        }
    });
}

protected final void onReturnPowerOffIccResult(final boolean isSuccess) {
    Trace.log("[EmvSwipe] [onReturnPowerOffIccResult] isSuccess : " + isSuccess);
    EmvSwipeController.handler.post(new Runnable() {
        @Override
        public final void run() {
            EmvSwipeController.listener.onReturnPowerOffIccResult(isSuccess);
        }
    });
}

/**
 * Tracks the headset jack through HEADSET_PLUG broadcasts and drives the controller on plug and
 * unplug. Its headsetPlugged flag is the gate the local request methods check before sending.
 */
final class HeadsetReceiver extends BroadcastReceiver
{
    /**
     * True only when the latest broadcast reported both a plugged state and a microphone. A
     * headset without a microphone counts as unplugged.
     */
    private boolean headsetPlugged;
    /**
     * Set by the first plug broadcast. setHeadsetConnected raises the volume only after one has
     * arrived.
     */
    private boolean headsetEventSeen;
    private EmvSwipeController controller;

    private HeadsetReceiver(final EmvSwipeController controller) {
        super();
        this.headsetPlugged = false;
        this.headsetEventSeen = false;
        this.controller = controller;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // Broadcasts are ignored while the controller is in any mode other than AUDIO or NONE.
        if (this.controller.getCurrentMode() != EmvSwipeController2.ConnectionType.AUDIO && this.controller.getCurrentMode() != EmvSwipeController2.ConnectionType.NONE) {
            return;
        }
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            this.headsetEventSeen = true;
            this.headsetPlugged = (intent.getExtras().getInt("state") != 0 && intent.getExtras().getInt("microphone") != 0);
            final AudioManager audioManager = (AudioManager)context.getSystemService("audio");
            if (this.headsetPlugged) {
                // Settings are refreshed first, so the receiver and sender reconfigure before the
                // listener hears of the plug.
                refreshAudioSettings(false);
                if (EmvSwipeController.headsetConnected) {
                    this.controller.onDevicePlugged();
                }
                // These models need the audio input restarted after plugging in.
                if (Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID2") || Build.MODEL.equalsIgnoreCase("DROIDX") || Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("ME525+")) {
                    // The restart happens only if the receiver was running, with 200 ms between
                    // stop and start. A failed start is ignored.
                    if (EmvSwipeController.receiver.isRunning()) {
                        EmvSwipeController.receiver.stop();
                        try {
                            Thread.sleep(200L);
                        }
                        catch (InterruptedException ex2) {
                            ex2.printStackTrace();
                        }
                        try {
                            EmvSwipeController.receiver.start();
                        }
                        catch (Exception ex3) {}
                    }
                }
                // Volume is set on each plug broadcast handled here, whereas setHeadsetConnected
                // sets it only on its own false-to-true change.
                EmvSwipeController.this.setVolumeForDevice();
            }
            else {
                if (EmvSwipeController.headsetConnected) {
                    this.controller.onDeviceUnplugged();
                }
                // On unplug an active session is torn down, with usingBbposSession cleared first.
                // If the session was on audio, the mode is reset to NONE so that startAudio can
                // bring the local link back up.
                if (EmvSwipeController.usingBbposSession) {
                    final s_2.y2_2 mode = EmvSwipeController.bbposSession.a0();
                    EmvSwipeController.usingBbposSession = false;
                    EmvSwipeController.bbposSession.h();
                    EmvSwipeController.bbposSession.b0();
                    EmvSwipeController.bbposSession = null;
                    if (mode == s_2.y2_2.AUDIO) {
                        EmvSwipeController.this.resetMode();
                        EmvSwipeController.this.startAudio();
                    }
                }
                // Clearing the key forces the next request to repeat the frame 80 handshake.
                // cancelTransaction drops queued data and blocks incoming frames until then.
                EmvSwipeController.sessionKey = null;
                EmvSwipeController.this.cancelTransaction();
                // The stream is muted, after 300 ms when AudioConfig.delayedVolume is set, except
                // that one listed model is set to its maximum instead.
                if (AudioConfig.delayedVolume) {
                    new Thread(new Runnable() {
                        @Override
                        public final void run() {
                            try {
                                Thread.sleep(300L);
                            }
                            catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                            audioManager.setStreamVolume(3, 0, 0);
                        }
                    }).start();
                }
                else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                    audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
                }
                else {
                    audioManager.setStreamVolume(3, 0, 0);
                }
            }
        }
    }
}
}
