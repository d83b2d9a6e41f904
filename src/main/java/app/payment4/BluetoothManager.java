/*
 * Runs the link between the app and a card reader over either a classic Bluetooth socket or a BLE
 * GATT characteristic. It turns queued requests into wire packets and incoming bytes into
 * dispatched responses. Requests enter through enqueueCommand into commandQueue, and WriteThread
 * pops them one at a time to sendCommand. While framed is true, sendCommand wraps them in a 0x55
 * envelope, then hands the bytes to sendBytes; on BLE they pass through SendThread's queue to the
 * characteristic. ReadThread polls inputStream and cuts complete blocks from its buffer for
 * handleBlock and onDataReceived, which check acks, handshake replies and data and dispatch reader
 * responses. The worker threads share the connected flag, the queueLock and sendLock monitors,
 * pendingCommand and state; closeConnection or stopAll stop them, and the nested TlvParser turns
 * BER-TLV hex into FileEntry trees and a map of named fields.
 */
package app.payment4;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import app.reader.adapter.DebugLog;
import com.bbpos.bbdevice001.Checksum;
import com.bbpos.bbdevice001.HexUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

class BluetoothManager {
    /**
     * Polls the input stream every 50 ms while connected, collecting bytes in receiveBuffer until
     * a whole block is present. In unframed mode it accepts two shapes. One is a raw block
     * starting 00 00 with a two-byte length and a trailing checksum, which it re-wraps in
     * 0xAA...0xBB with 0xCC escapes before calling onDataReceived. The other is an already wrapped
     * 0xAA...0xBB block, which it hands to handleBlock. In framed mode it slices blocks of the
     * length byte plus three. Leftover bytes stay buffered for a later pass.
     */
    final class ReadThread extends Thread {
        private BluetoothManager manager;

        private ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();

        private ReadThread() {
            super();
            manager = BluetoothManager.this;
        }

        @Override
        public final void run() {
            // A value of -1 is one step more favourable than the default priority of 0, so this
            // thread is scheduled ahead of default-priority threads.
            android.os.Process.setThreadPriority(-1);
            while (manager.connected) {
                try {
                    // available() keeps the loop from blocking in read; when nothing is waiting
                    // the thread sleeps and rechecks connected, which is how closeConnection and
                    // stopAll end it.
                    int nbAvail = manager.inputStream.available();
                    if (nbAvail > 0) {
                        byte[] dataAvail = new byte[nbAvail];
                        int nbRead = manager.inputStream.read(dataAvail, 0, nbAvail);
                        // read may return fewer bytes than available reported, so only nbRead
                        // bytes are copied and buffered.
                        byte[] myDataAvail = new byte[nbRead];
                        System.arraycopy(dataAvail, 0, myDataAvail, 0, nbRead);
                        receiveBuffer.write(myDataAvail, 0, nbRead);
                        // A snapshot of everything buffered so far, including bytes left over from
                        // earlier reads that did not yet form a block.
                        byte[] dataReceived = receiveBuffer.toByteArray();

                        if (!manager.framed) {
                            // Each pass either consumes one block, breaks out to wait for more
                            // bytes, or drops leading noise; fewer than seven buffered bytes
                            // always waits.
                            while (dataReceived != null && dataReceived.length >= 7) {
                                // A raw block is 00 00, a big-endian payload length, the payload
                                // and one checksum byte, so it needs length + 5 bytes: 00 00 00 02
                                // P1 P2 C has length 2 and needs 7 bytes.
                                if (dataReceived[0] == 0 && dataReceived[1] == 0) {
                                    // Check length bytes
                                    int length = 0;
                                    length = dataReceived[2] & 0xFF;
                                    length = length << 8;
                                    length |= dataReceived[3] & 0xFF;
                                    if (dataReceived.length >= (length + 5)) {

                                        byte[] tmp = new byte[length + 4];
                                        System.arraycopy(dataReceived, 0, tmp, 0, tmp.length);
                                        // The checksum covers the first length + 4 bytes and must
                                        // equal the byte right after them. On a mismatch the code
                                        // falls through to the 0xAA search below, which discards
                                        // these bytes because they hold no 0xAA before it.
                                        if (Checksum.compute(tmp) == dataReceived[length + 4]) {
                                            // CRC Ok
                                            receiveBuffer.reset();

                                            // Bytes after the block are written back so a later
                                            // pass continues from them.
                                            if ((length + 5) < dataReceived.length) {
                                                receiveBuffer.write(dataReceived, length + 5, dataReceived.length - length - 5);
                                            }

                                            byte[] packet = new byte[length + 5];
                                            System.arraycopy(dataReceived, 0, packet, 0, packet.length);

                                            // Escape the data
                                            ByteArrayOutputStream escapedData = new ByteArrayOutputStream();
                                            // Wrapping in 0xAA/0xBB and putting 0xCC before every
                                            // 0xAA, 0xBB or 0xCC gives the wrapped form that
                                            // onDataReceived unescapes, so both block shapes reach
                                            // the same parser; a payload byte 0xBB is sent on as
                                            // CC BB.
                                            escapedData.write(0xAA);
                                            for (int offset = 0; offset < packet.length; offset++) {
                                                if (packet[offset] == (byte) 0xAA ||
                                                        packet[offset] == (byte) 0xBB ||
                                                        packet[offset] == (byte) 0xCC) {
                                                    escapedData.write(0xCC);
                                                }
                                                escapedData.write(packet[offset]);
                                            }
                                            escapedData.write(0xBB);
                                            manager.onDataReceived(escapedData.toByteArray());
                                            // Only one raw block is handled per read; any
                                            // remainder stays in receiveBuffer and is examined on
                                            // a later pass, once more bytes have arrived.
                                            break;
                                        }
                                    } else {
                                        // wait for the rest of the packet
                                        break;
                                    }
                                }

                                // skip everything before the 0xAA start marker
                                int posStart = 0;
                                // Drops everything before the first 0xAA; with no 0xAA at all,
                                // posStart reaches the end and the buffer becomes empty, so the
                                // scan below finds nothing and the loop waits.
                                while (posStart < dataReceived.length && dataReceived[posStart] != (byte) 0xAA) {
                                    posStart++;
                                }
                                if (posStart > 0) {
                                    receiveBuffer.reset();
                                    receiveBuffer.write(dataReceived, posStart, dataReceived.length - posStart);
                                    dataReceived = receiveBuffer.toByteArray();
                                }

                                // Scanning starts at index 1 so the opening 0xAA can never be
                                // taken as the end marker.
                                int posEnd = 1;
                                boolean complete = false;
                                while (posEnd < dataReceived.length) {
                                    if (dataReceived[posEnd] == (byte) 0xBB) {
                                        // an escaped 0xBB does not end the block
                                        int escapeCount = 0;
                                        int pos = posEnd - 1;
                                        // Counts the run of 0xCC bytes right before the candidate
                                        // 0xBB: an odd count means the 0xBB itself is escaped, an
                                        // even count means the escapes pair off among themselves.
                                        // In AA 01 CC BB 02 BB the first 0xBB has one 0xCC before
                                        // it and is skipped; the second has none and closes a
                                        // six-byte block.
                                        while ((pos >= 0) && dataReceived[pos] == (byte) 0xCC) {
                                            escapeCount++;
                                            pos--;
                                        }
                                        if (escapeCount % 2 == 0) {
                                            // we got a complete command
                                            byte[] dataBlock = new byte[posEnd + 1];
                                            System.arraycopy(dataReceived, 0, dataBlock, 0, dataBlock.length);
                                            manager.handleBlock(dataBlock);

                                            // clear the buffer
                                            receiveBuffer = new ByteArrayOutputStream();

                                            // test if there are more data
                                            if (dataReceived.length == posEnd + 1) {
                                                // Null ends the outer loop through its null check
                                                // once the block used every buffered byte; otherwise
                                                // the remainder is buffered and the loop tries to
                                                // cut another block from it.
                                                dataReceived = null;
                                            } else {
                                                receiveBuffer.write(dataReceived, posEnd + 1, dataReceived.length - (posEnd + 1));
                                                dataReceived = receiveBuffer.toByteArray();
                                            }
                                            complete = true;
                                            break;
                                        }
                                    }
                                    posEnd++;
                                }
                                // Without an unescaped closing 0xBB the partial block stays
                                // buffered and the thread waits for more bytes.
                                if (!complete) {
                                    break;
                                }
                            }
                        } else if (dataReceived.length > 1) {
                            // Byte 1 is the length of what follows the three-byte 0x55 header, so
                            // a block is length + 3 bytes; a block with length byte 0x06 is 9
                            // bytes. The loop cuts as many whole blocks as are buffered and keeps
                            // any partial one.
                            while (dataReceived.length > 1) {
                                byte packetLength = dataReceived[1];
                                if ((packetLength & 0xFF) + 3 > dataReceived.length) {
                                    break;
                                }

                                // we have data block
                                byte[] dataBlock = new byte[(packetLength & 0xFF) + 3];
                                System.arraycopy(dataReceived, 0, dataBlock, 0, dataBlock.length);
                                manager.handleBlock(dataBlock);

                                // clear the buffer
                                receiveBuffer = new ByteArrayOutputStream();

                                // test if there are more data
                                if (dataReceived.length == dataBlock.length) {
                                    // The buffer was used up exactly, so the fresh receiveBuffer
                                    // is left empty.
                                    break;
                                }
                                receiveBuffer.write(dataReceived, dataBlock.length, dataReceived.length - dataBlock.length);
                                dataReceived = receiveBuffer.toByteArray();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Issue with the Bluetooth connection
                    if (manager.connected) {
                        // Clearing connected first makes this handler run only once per failure
                        // and ends the read loop.
                        manager.connected = false;
                        // Teardown runs on its own thread because closeConnection joins
                        // readThread, and a thread joining itself would never return.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                manager.closeConnection(DisconnectReason.NotifyOnBTv2Disconnected);
                                manager.disconnect();
                            }
                        };
                        new Thread(runnable).start();
                    }
                }
                // The sleep is skipped once disconnected so the loop exits at once.
                if (manager.connected) {
                    // delay so that we don't consume all CPU time
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e1) {
                    }
                }
            }
        }
    }

    /**
     * Waits about one second, or nine seconds while Command.isOTACommand is set, checking
     * cancelled every 100 ms. If it is not cancelled by then, it resends pendingCommand while
     * retryCount is below 4. Once retries run out, it reports onProcessingStatus(false) for code
     * 0x7E or a TIMEOUT error otherwise, and clears the pending command.
     */
    final class ResendThread extends Thread {
        private BluetoothManager manager;

        private boolean cancelled = false;

        ResendThread() {
            super();
            manager = BluetoothManager.this;
        }

        @Override
        public final void run() {
            // Counts 100 ms ticks, so a count of 10 is one second and 90 is nine seconds.
            int counter = 0;

            try {
                while (!cancelled) {
                    Thread.sleep(100);
                    counter++;

                    // isOTACommand is read on every tick, so a change while waiting moves the
                    // limit.
                    if (Command.isOTACommand) {
                        if (counter * 100 >= 9000) {
                            break;
                        }
                    } else if (counter * 100 >= 1000) {
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // clean interrupt
            }
            // cancelled is set by cancelResend; once set, the thread ends without touching
            // pendingCommand, even if it woke after the limit.
            if (!cancelled) {
                if (manager.pendingCommand != null) {
                    if (manager.retryCount < 4 && manager.pendingCommand != null) {
                        manager.retryCount++;
                        // sendCommand starts a fresh ResendThread, so each retry gets its own
                        // timeout and the chain stops when an ack clears the command or the fourth
                        // retry has been used.
                        manager.sendCommand(manager.pendingCommand);
                    } else if (manager.pendingCommand != null) {
                        // Code 0x7E is reported as a processing status rather than as a timeout
                        // error.
                        if (manager.pendingCommand.getCode() == 0x7E) {
                            callback.onProcessingStatus(false);
                        } else {
                            callback.onError(ReaderEvents.ErrorCode.TIMEOUT, "");
                        }
                        manager.clearPendingCommand();
                    }
                }
            }
        }
    }

    /**
     * Feeds outgoing packets to the BLE characteristic in the order sendBytes queued them. It
     * waits on sendLock until sendBytes adds a packet and notifies. In rawWrites mode it writes
     * each packet whole and then waits on sendLock again until notified that the write completed.
     * Otherwise it splits the packet into 18-byte writes spaced 2 ms apart.
     */
    final class SendThread extends Thread {
        private BluetoothManager manager;

        /**
         * sendBytes appends to this list and only this thread removes, always from index 0, which
         * keeps packets first in, first out.
         */
        List queue = Collections.synchronizedList(new ArrayList());

        private SendThread() {
            super();
            manager = BluetoothManager.this;
        }

        @Override
        public final void run() {
            // Below API level 18 the thread exits at once, so packets queued by sendBytes are not
            // written.
            if (Build.VERSION.SDK_INT < 18) {
                return;
            }
            while (manager.connected) {
                // block until we have something in the queue or the connection is terminated
                while ((queue.size() <= 0) && (manager.connected)) { // this boolean is set to false when the bluetooth is disconnected
                    synchronized (sendLock) {
                        try {
                            // Rechecking under the monitor means a packet added before this test
                            // is seen. A notify from sendBytes needs the same monitor, so it can
                            // only arrive once this thread is waiting.
                            if ((queue.size() <= 0) && (manager.connected)) {
                                sendLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // ignore, let's test if we have something to send
                        }
                    }
                }
                if (!manager.connected) { // if connection terminated, exit the thread
                    break;
                }

                byte[] cmdToSend = (byte[]) queue.remove(0);

                if (manager.rawWrites) {
                    // During OTA transfers each packet is held back 150 ms before it is written.
                    if (Command.isOTACommand) {
                        try {
                            Thread.sleep(150);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    manager.characteristic.setValue(cmdToSend);
                    manager.gatt.writeCharacteristic(manager.characteristic);

                    // block until the packet is sent
                    synchronized (sendLock) {
                        try {
                            // Waits for a notify on sendLock marking this write as done before the
                            // next packet is taken from the queue.
                            sendLock.wait();
                        } catch (InterruptedException e) {
                            // ignore, let's exit
                        }
                    }
                } else {
                    // split the data to send in 18 bytes
                    int len = 0;
                    // For a 40-byte packet the writes carry 18, 18 and 4 bytes, each set on the
                    // characteristic before it is written.
                    for (int cur = 0; cur < cmdToSend.length; cur += len) {
                        int next = 18;
                        len = Math.min(next, cmdToSend.length - cur);
                        byte[] part = new byte[len];
                        System.arraycopy(cmdToSend, cur, part, 0, len);
                        manager.characteristic.setValue(part);
                        manager.gatt.writeCharacteristic(manager.characteristic);

                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                        }
                    }
                }

            }
        }
    }

    /**
     * Sends queued requests one at a time. It waits on queueLock while commandQueue is empty,
     * while framed with an ack still awaited, or while unframed with pendingCommand set. As a
     * result at most one request is outstanding, and handleBlock, enqueueCommand and the close
     * methods wake it with notify.
     */
    final class WriteThread extends Thread {
        private BluetoothManager manager;

        private WriteThread() {
            super();
            manager = BluetoothManager.this;
        }

        @Override
        public final void run() {
            while (manager.connected) {
                // block until we have something in the queue or the connection is terminated
                while ((manager.commandQueue.size() <= 0) || (manager.framed && manager.awaitingAck) || (!manager.framed && manager.pendingCommand != null)) {
                    // Leaves the wait loop on disconnect even when the queue still holds requests;
                    // the check after the loop then ends the thread.
                    if (!manager.connected) { // if connection terminated, exit the thread
                        break;
                    }

                    synchronized (manager.queueLock) {
                        try {
                            // The connected test inside the monitor lets the notify from
                            // closeConnection or stopAll end the wait instead of starting a new
                            // one.
                            if (manager.connected) {
                                manager.queueLock.wait();
                            }
                        } catch (InterruptedException e) {
                            // ignore, let's test if we have something to send
                        }
                    }
                }
                if (!manager.connected) { // if connection terminated, exit the thread
                    break;
                }

                // pop and send a command
                Request cmdToSend;
                // Locked because enqueueCommand appends to commandQueue under the same lock.
                synchronized (manager.commandQueue) {
                    cmdToSend = (Request) manager.commandQueue.remove(0);
                }
                // sendCommand sets awaitingAck and, for a Command, pendingCommand, so the wait
                // condition above holds back the next request until a reply arrives.
                manager.sendCommand(cmdToSend);
            }
        }
    }

    /**
     * closeConnection reports onDisconnected for NotifyOnBTv2Disconnected and a FAIL_TO_START_BT
     * error for NotifyOnError; ReaderEvents.silentDisconnect suppresses both.
     */
    public enum DisconnectReason {NotifyOnBTv2Disconnected, NotifyOnError}

    private static final UUID descriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * state becomes 5 while a socket link initialises, 6 once the reader answers, 7 during
     * teardown and 0 afterwards; closeConnection treats 7 and 0 as already closed.
     */
    private static final int STATE_disconnected = 0;
    private static final int STATE_conectingOrInit = 5; // currently just for BTv2 after the connection
    private static final int STATE_ready = 6;           // connected ready
    private static final int STATE_disconnecting = 7;
    private static final Object connectLock = new Object();
    private static final Object readLock = new Object();
    private static final Object writeLock = new Object();
    private static final Object gattLock = new Object();

    private static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final UUID bleServiceUuid = UUID.fromString("0000FFA0-0000-1000-8000-00805F9B34FB");
    private static final UUID bleNotifyUuid = UUID.fromString("0000FFA1-0000-1000-8000-00805F9B34FB");
    private static final UUID bleIndicateUuid = UUID.fromString("0000FFA3-0000-1000-8000-00805F9B34FB");
    private static final UUID bleWriteUuid = UUID.fromString("0000FFA2-0000-1000-8000-00805F9B34FB");

    protected static final byte[] signature = new byte[]{0x73, 0x16, 0x0b, (byte) 0xC3};

    protected BluetoothGatt gatt;
    protected BluetoothGattCharacteristic characteristic;
    /**
     * Run flag read by every worker loop; clearing it and waking their monitors is how the threads
     * are stopped.
     */
    protected boolean connected = false;
    ReaderEvents callback;
    private BluetoothAdapter adapter;
    BluetoothDevice pendingDevice = null;

    /**
     * Static, so the device and socket are shared by every BluetoothManager instance and survive a
     * new instance.
     */
    protected static BluetoothDevice connectedDevice = null;
    protected static BluetoothSocket connectedSocket;

    /**
     * Requests waiting for WriteThread; appended by enqueueCommand and removed from the front
     * under the same lock.
     */
    private ArrayList commandQueue = new ArrayList();
    private Object queueLock = new Object();
    private ReadThread readThread = new ReadThread();
    private WriteThread writeThread = new WriteThread();
    /**
     * Set by every sendCommand and cleared only by a framed ack whose sequence equals txSequence;
     * in framed mode it holds WriteThread back.
     */
    private boolean awaitingAck = false;
    /**
     * Next outgoing framed sequence number, reset to 0 on connect and wrapped into 0..65535 after
     * each matching ack.
     */
    private int txSequence;
    /**
     * Sequence of the last framed data packet delivered; -1 after connect, so the first packet,
     * whose sequence is two unsigned bytes, always differs and is delivered.
     */
    private int rxSequence;
    /**
     * True from its initializer and set again in connectGatt when the characteristic is
     * bleWriteUuid; when true SendThread writes packets whole, otherwise in 18-byte pieces.
     */
    private boolean rawWrites = true;
    /**
     * True from sending the init packet until the first matching ack or ready reply; while it is
     * set, a matching ack completes the connection.
     */
    boolean initializing = false;

    private Context context;
    private BroadcastReceiver receiver;
    private int state;
    private boolean framed; // is the framing enforced for IP
    private Handler handler;
    private Runnable pendingTask = null;
    private boolean closing = false;

    private BluetoothLeScanner scanner;
    private ScanSettings scanSettings;
    private List scanFilters;

    /**
     * The one Command awaiting a reply: set in sendCommand and cleared by handleAck, by the
     * handshake replies in handleBlock or once retries run out.
     */
    private Request pendingCommand;
    /**
     * Retries used for pendingCommand; reset to 0 when a request is enqueued and raised by each
     * resend.
     */
    private int retryCount;
    /**
     * The timer for pendingCommand; replaced on every sendCommand of a Command and dropped by
     * cancelResend.
     */
    private ResendThread resendThread;

    private PipedInputStream pipeInput;
    private PipedOutputStream pipeOutput;
    private InputStream inputStream;
    private OutputStream outputStream;
    private SendThread sendThread;
    /**
     * Static monitor handed in by connectGatt and shared by sendBytes and SendThread; it is null
     * until connectGatt assigns it.
     */
    protected static Object sendLock;

    private boolean useBle = true;

    /**
     * Creates a Handler on the main looper and takes the default adapter; on API 21 and later it
     * also prepares a low-power BLE scan filtered to bleServiceUuid.
     */
    protected BluetoothManager(Context context, ReaderEvents callback) {
        this.callback = callback;
        this.context = context;

        handler = new Handler(context.getMainLooper());

        adapter = BluetoothAdapter.getDefaultAdapter();

        // useBle still holds its initial true here, so only the API level decides whether the
        // scanner is set up.
        if (Build.VERSION.SDK_INT >= 21 && useBle) {
            scanner = adapter.getBluetoothLeScanner();

            scanSettings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_POWER).build();
            scanFilters = new ArrayList();
            final ScanFilter.Builder builder = new ScanFilter.Builder();
            builder.setServiceUuid(ParcelUuid.fromString(bleServiceUuid.toString()));
            scanFilters.add(builder.build());
        }
    }

    /**
     * Adds the bytes as signed values, keeps the low eight bits and subtracts that from 0x55;
     * signedness does not change the low eight bits. For bytes 01 02 the sum is 3 and the result
     * is 0x52. The outer framed envelope is built and checked with it.
     */
    private static byte checksum(byte[] data) {
        int check = 0;

        for (int i = 0; i < data.length; i++) {
            byte currentByte = data[i];
            int value = (int) (currentByte);
            check += value;
        }
        check &= 0xFF; // we take only the low 8 bits
        byte crc = (byte) ((byte) 0x55 - check);

        return crc;
    }


    /**
     * Synchronized so a state written by one thread is seen by the next synchronized reader.
     */
    private synchronized void setState(int state) {
        this.state = state;
    }

    // Handles one complete block received from the reader
    private void handleBlock(byte[] dataBlock) {
        // In framed mode the last byte must equal checksum of the rest, and a failing block is
        // dropped without a reply. Dispatch then uses byte 0 and afterwards the type byte at index
        // 3: type 2 and a matching 0x41 ack finish the connection handshake, and 0x42 carries
        // reader data. An exception from a block too short for these offsets is swallowed.
        ProtocolLog.logBytes(dataBlock);
        try {
            if (framed) {
                // Calculate the checksum
                byte[] tmp = new byte[dataBlock.length - 1];
                System.arraycopy(dataBlock, 0, tmp, 0, tmp.length);
                if (checksum(tmp) != dataBlock[dataBlock.length - 1]) {
                    // checksum failure, just skip
                    return;
                }
            }
            // Unframed blocks carry their own checksum, checked in onDataReceived; the notify lets
            // WriteThread recheck its wait condition.
            if (!framed) {
                // proprietary mode
                onDataReceived(dataBlock);
                synchronized (queueLock) {
                    queueLock.notify();
                }
                return;
            }
            // A block starting 0x66 completes the connection and switches to unframed mode before
            // anything else is sent. The 0x50 command that follows, with ReaderEvents.readerMode
            // in its first byte and 0xFA in its last, therefore goes out unframed and directly
            // rather than through commandQueue.
            if (dataBlock[0] == (byte) 0x66) {
                clearPendingCommand();
                initializing = false;
                callback.onActivity();
                setState(STATE_ready);
                connectedDevice = pendingDevice;
                pendingDevice = null;
                framed = false;

                // The middle byte keeps its default of 0.
                byte[] cmdContent = new byte[3];
                cmdContent[0] = ReaderEvents.readerMode;
                cmdContent[2] = (byte) 0xFA;
                sendCommand(new Command((byte) 0x50, cmdContent));
                return;
            }
            // A block starting 0x77 tears the link down through DisconnectTask on a thread of its
            // own, keeping ReadThread free.
            if (dataBlock[0] == (byte) 0x77) {
                DisconnectTask task = new DisconnectTask(this);
                new Thread(task).start();
                return;
            }
            // Type 2 finishes the handshake without any sequence check; the connected callback is
            // chosen by the current connection type and gets pendingDevice before it is cleared.
            if (dataBlock[3] == 2) {
                clearPendingCommand();
                initializing = false;
                if (ReaderEvents.getConnectionType() == ReaderEvents.ConnectionType.BLUETOOTH_2) {
                    callback.onBluetoothV2Connected(pendingDevice);
                } else if (ReaderEvents.getConnectionType() == ReaderEvents.ConnectionType.BLUETOOTH_4) {
                    callback.onBleConnected(pendingDevice);
                }
                callback.onActivity();
                setState(STATE_ready);
                connectedDevice = pendingDevice;
                pendingDevice = null;
                return;
            }
            // Type 0x41 is an ack with the acknowledged sequence big-endian in bytes 4 and 5. Only
            // an ack for the current txSequence counts, and after 65535 the sequence wraps to 0.
            if (dataBlock[3] == 0x41) {
                int rspSeq = 0;
                rspSeq = dataBlock[4] & 0xFF;
                rspSeq = rspSeq << 8;
                rspSeq |= dataBlock[5] & 0xFF;
                if (rspSeq == txSequence) {
                    awaitingAck = false;
                    txSequence++;
                    txSequence = txSequence % 65536;

                    if (initializing) {
                        // Init finished
                        initializing = false;
                        if (ReaderEvents.getConnectionType() == ReaderEvents.ConnectionType.BLUETOOTH_2) {
                            callback.onBluetoothV2Connected(pendingDevice);
                        } else if (ReaderEvents.getConnectionType() == ReaderEvents.ConnectionType.BLUETOOTH_4) {
                            callback.onBleConnected(pendingDevice);
                        }
                        callback.onActivity();
                        setState(STATE_ready);
                        connectedDevice = pendingDevice;
                        pendingDevice = null;
                    }
                    synchronized (queueLock) {
                        queueLock.notify();
                    }
                }
            } else if (dataBlock[3] == 0x42) {
                // Type 0x42 carries a payload whose length is byte 15, starting at byte 16 and
                // followed by altChecksum of the payload. A good packet is acked by echoing its
                // sequence, even when it repeats the previous one, but only a sequence different
                // from rxSequence is delivered.
                byte[] dataByte = null;
                int packetLength = 0;
                packetLength = dataBlock[15] & 0xFF;
                int packetSeq = 0;
                packetSeq = dataBlock[4] & 0xFF;
                packetSeq = packetSeq << 8;
                packetSeq |= dataBlock[5] & 0xFF;
                dataByte = new byte[packetLength];
                System.arraycopy(dataBlock, 16, dataByte, 0, packetLength);
                byte crcChk = 0;
                crcChk = altChecksum(dataByte);
                if (crcChk == dataBlock[16 + packetLength]) {
                    // CRC is OK, send ack
                    ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
                    // The ack is 55, length 06, 00, 02, the two sequence bytes, 00, 42 and then
                    // checksum over those eight bytes, nine bytes in all.
                    responseStream.write(0x55);
                    responseStream.write((byte) 0x06);
                    responseStream.write((byte) 0x00);
                    responseStream.write((byte) 0x02);
                    responseStream.write(dataBlock[4]);
                    responseStream.write(dataBlock[5]);
                    responseStream.write((byte) 0x00);
                    responseStream.write((byte) 0x42);
                    responseStream.write(checksum(responseStream.toByteArray()));
                    sendBytes(responseStream.toByteArray());
                    // A retransmitted packet carries the same sequence, so it is acked again but
                    // not passed on twice.
                    if (rxSequence != packetSeq) {
                        rxSequence = packetSeq;
                        onDataReceived(dataByte);
                    }
                }
            }
        } catch (Exception e1) {
            // malformed command, just ignore
        }
    }

    /**
     * Like checksum, but the data length is added twice and the result is subtracted from 0x75.
     * For payload 10 20 the sum is 0x30, plus 2 plus 2 gives 0x34, and the result is 0x41. It
     * guards the inner payload of framed packets in both directions.
     */
    private static byte altChecksum(byte[] data) {
        int check = 0;

        for (int i = 0; i < data.length; i++) {
            byte currentByte = data[i];
            int value = (int) (currentByte);
            check += value;
        }
        check += data.length;
        check += data.length;
        check &= 0xFF;
        byte crc = (byte) (((byte) 0x75 - check));
        return crc;
    }

    /**
     * Only a Command becomes pendingCommand and gets a retry timer; other Requests are sent once.
     * In framed mode the envelope is 55, a length byte, 00, 43, two sequence bytes, fragment 00 of
     * 01, then 95 19, an inner length, 1B, 12, tag 82 with the data length and data, altChecksum
     * of the data and checksum of everything. The length byte counts everything after the first
     * three bytes, data.length + 14, so 4 data bytes give 18 and 21 bytes in all.
     */
    private void sendCommand(Request cmd) {
        cmd.getCode();
        byte[] data = cmd.getBytes();

        if (cmd instanceof Command) {
            pendingCommand = (Command) cmd;
            // The old timer is cancelled before a new one starts, so only one timer can fire for
            // the pending command.
            cancelResend();
            resendThread = new ResendThread();
            resendThread.start();
        }

        // Set for every request, including unframed ones, where WriteThread waits on
        // pendingCommand instead.
        awaitingAck = true;

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Unframed requests go out as their own bytes with no envelope or sequence number.
        if (framed) {
            // start of the message
            os.write(0x55);

            // length
            os.write((byte) (data.length + 14));
            os.write(0x00);

            // Prepare Data Block A
            os.write(0x43);

            // Sequence Number
            os.write((byte) (txSequence >> 8)); // seq MSB
            os.write((byte) (txSequence)); // seq LSB
            os.write(0x00); // fragment number
            os.write(0x01); // total number of fragments

            // Forward block
            os.write((byte) 0x95); // FB
            os.write(0x19);
            os.write((byte) (data.length + 8)); // length FB
            os.write(0x1B); // mode
            os.write(0x12); // timeout
            os.write((byte) 0x82); // Parameter 1 tag
            os.write((byte) (data.length)); // Parameter 1 length
            os.write(data, 0, data.length); // parameter 1 value

            // The inner payload check that handleBlock applies in the same form to incoming 0x42
            // packets.
            os.write(altChecksum(data)); // CRC

            // Covers every byte written so far, matching the check handleBlock makes on incoming
            // framed blocks.
            os.write(checksum(os.toByteArray())); // CRC all

            sendBytes(os.toByteArray());
        } else {
            sendBytes(data);
        }
    }

    /**
     * Synchronized so packets from WriteThread, acks from handleBlock and retries cannot
     * interleave on the stream or the queue. Classic links write and flush at once, while BLE
     * links append to SendThread's queue and notify sendLock. With neither connection type set,
     * nothing is sent, and an IOException starts DisconnectTask on a new thread.
     */
    final synchronized void sendBytes(byte[] data) {
        ProtocolLog.logBytes(data);

        try {
            // On BLE nothing is written here, so a write failure there does not reach this catch.
            if (ReaderEvents.getConnectionType() == ReaderEvents.ConnectionType.BLUETOOTH_2) {
                outputStream.write(data, 0, data.length);
                outputStream.flush();
            } else if (ReaderEvents.getConnectionType() == ReaderEvents.ConnectionType.BLUETOOTH_4) {
                sendThread.queue.add(data);
                synchronized (sendLock) {
                    sendLock.notify(); // notify that we have new data to send
                }
            }
        } catch (IOException e) {
            new Thread(new DisconnectTask(this)).start();
        }
    }

    /**
     * Removes the 0xAA/0xBB markers and 0xCC escapes and then checks one of two shapes. The first
     * is F1 a b c, where c must be the Checksum of the first three bytes. The second is two header
     * bytes and a big-endian length, followed by the payload and a Checksum byte over the first
     * length + 4 bytes. Passing blocks are trimmed to their exact size, logged and dispatched;
     * failing ones are only logged.
     */
    private void onDataReceived(byte[] data) {
        ProtocolLog.logBytes(data);

        // Get rid of the escapes
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        // 0xCC makes the next byte literal, so CC AA yields AA and CC CC yields CC, while bare
        // 0xAA and 0xBB markers are dropped.
        for (int cur = 0; cur < data.length; cur++) {
            if ((data[cur] != (byte) 0xAA) &&
                    (data[cur] != (byte) 0xBB)) {
                if (data[cur] == (byte) 0xCC) {
                    cur++;
                }
                dataStream.write(data[cur]);
            }
        }

        data = dataStream.toByteArray();
        boolean crcOk = true;
        boolean lengthOk = true;

        // Fewer than four bytes, or a non-F1 block under five, counts as a wrong length as well as
        // a failed checksum.
        if (data.length >= 4) {
            if (data.length >= 4 && data[0] == (byte) 0xf1) {
                byte[] checksumToTest = new byte[3];
                System.arraycopy(data, 0, checksumToTest, 0, 3);
                if (Checksum.compute(checksumToTest) != data[3]) {
                    crcOk = false;
                    checksumToTest = new byte[4];
                    System.arraycopy(data, 0, checksumToTest, 0, 4);
                    data = checksumToTest;
                } else {
                    // keep all the content
                    checksumToTest = new byte[4];
                    System.arraycopy(data, 0, checksumToTest, 0, 4);
                    data = checksumToTest;
                }
            } else {
                if (data.length >= 5) {
                    // For example 00 10 00 03 p p p c has length 3 and needs 8 bytes; anything
                    // after the checksum byte is cut off.
                    int length = (data[2] & 0x00FF) << 8 | (data[3] & 0x00FF);

                    if (data.length < length + 5) {
                        // wrong length for the data block
                        crcOk = false;
                        lengthOk = false;
                    } else {
                        byte[] checksumToTest = new byte[length + 4];
                        System.arraycopy(data, 0, checksumToTest, 0, checksumToTest.length);
                        if (Checksum.compute(checksumToTest) != data[length + 4]) {
                            crcOk = false;
                            checksumToTest = new byte[length + 5];
                            System.arraycopy(data, 0, checksumToTest, 0, checksumToTest.length);
                            data = checksumToTest;
                        } else {
                            // keep all the content
                            checksumToTest = new byte[length + 5];
                            System.arraycopy(data, 0, checksumToTest, 0, checksumToTest.length);
                            data = checksumToTest;
                        }
                    }
                } else {
                    crcOk = false;
                    lengthOk = false;
                }
            }
        } else {
            crcOk = false;
            lengthOk = false;
        }

        try {
            String hex = HexUtil.toHex(data);
            if (!lengthOk) {
                ProtocolLog.prepare();
                callback.onActivity();
                DebugLog.log("[BluetoothManager] [dataReceived] in:" + hex + " (Wrong Length)");
            } else if (!crcOk) {
                ProtocolLog.prepare();
                callback.onActivity();
                DebugLog.log("[BluetoothManager] [dataReceived] in:" + hex + " (CRC Fail)");
            } else {
                ProtocolLog.prepare();
                callback.onActivity();
                DebugLog.log("[BluetoothManager] [dataReceived] in:" + hex + " (CRC Success)");
            }
        } catch (Exception e) {
        }

        // F1 blocks become a ChecksumBlock of bytes 1 and 2. Other blocks become a Command of
        // bytes 0 and 1 and the payload, passed to ReaderEvents.dispatchResponse.
        if (crcOk) {
            if (data[0] == (byte) 0xf1) {
                callback.onChecksumBlock(new ChecksumBlock(data[1], data[2]));
            } else {
                try {
                    int len = 0;
                    len = data[2] & 0xFF;
                    len = len << 8;
                    len |= data[3] & 0xFF;
                    byte[] bytes = new byte[len];
                    System.arraycopy(data, 4, bytes, 0, len);

                    // Bit 0x40 of byte 1 marks an encrypted payload, which is decrypted with the
                    // session key. The last plain byte gives the pad count, and that many bytes
                    // plus the count byte itself are dropped, so 16 bytes ending in 03 keep 12.
                    if ((data[1] & 0x40) == 0x40) {
                        // decrypt and remove the padding
                        bytes = TripleDesCrypto.decrypt(bytes, ProtocolLog.toKeyBytes(callback.getSessionKey()));
                        int padding = (int) bytes[bytes.length - 1];
                        byte[] unPadded = new byte[bytes.length - padding - 1];
                        System.arraycopy(bytes, 0, unPadded, 0, unPadded.length);
                        bytes = unPadded;
                    }

                    // Failures while slicing, decrypting or dispatching are caught below, so one
                    // bad block does not stop the read loop.
                    Command cmd = new Command(data[0], (byte) data[1], bytes);
                    ReaderEvents.dispatchResponse(cmd);
                } catch (Exception e) {
                    // error, just ignore
                }
            }
        }

    }

    /**
     * Creates a connected pipe pair, keeping the writing end in pipeOutput and returning the
     * reading end. On failure it reports FAIL_TO_START_BT, disconnects and closes any GATT, and
     * returns null.
     */
    protected final PipedInputStream createInputPipe() {
        try {
            pipeOutput = new PipedOutputStream();
            pipeInput = new PipedInputStream(pipeOutput);
            return pipeInput;
        } catch (Exception e) {
            callback.onError(ReaderEvents.ErrorCode.FAIL_TO_START_BT, "");

            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
                gatt = null;
            }
        }

        return null;
    }

    /**
     * Clears connected so the worker loops end and asks the GATT to disconnect. It does not close
     * streams, join threads or notify callbacks; closeConnection does those.
     */
    protected final synchronized void disconnect() {
        connected = false;
        setState(STATE_disconnected);
        if (gatt != null) {
            gatt.disconnect(); // turn off the bluetooth
        }
    }

    /**
     * Applies the same rule as ResendThread at once, on a new thread. It cancels the running
     * timer, resends while retryCount is below 4, and otherwise reports a timeout or processing
     * status and clears the command.
     */
    protected final void retryOrTimeout() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                cancelResend();

                if (retryCount < 4) {
                    retryCount++;
                    if (pendingCommand != null) {
                        sendCommand(pendingCommand);
                    }
                } else if (pendingCommand != null) {
                    if (pendingCommand.getCode() == 0x7E) {
                        // still processing
                        callback.onProcessingStatus(false);
                    } else {
                        callback.onError(ReaderEvents.ErrorCode.TIMEOUT, "");
                    }
                    clearPendingCommand();
                }
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Returns 0xFF when no command is pending.
     */
    protected final byte getPendingCommandCode() {
        if (pendingCommand != null) {
            return pendingCommand.getCode();
        }
        return (byte) 0xFF;
    }

    /**
     * Starts a classic Bluetooth link in framed mode, records device and socket in the static
     * fields, and leaves opening streams and sending the init packet to attachSocket.
     */
    protected final synchronized void connectSocket(BluetoothDevice device, BluetoothSocket socket) {
        framed = true;
        connectedDevice = device;
        connectedSocket = socket;

        attachSocket(connectedSocket);
    }

    /**
     * Starts a BLE link when an adapter exists. It stores the GATT, the characteristic, the stream
     * ReadThread will poll and the shared sendLock, sets connected and starts ReadThread,
     * WriteThread and SendThread. framed and initializing are set and the sequences reset, so the
     * reader's reply is parsed as a framed block that finishes the handshake; state is not changed
     * here.
     */
    protected final synchronized void connectGatt(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, PipedInputStream inputStream, Object sendLock) {

        if (adapter == null) {
            callback.onError(ReaderEvents.ErrorCode.FAIL_TO_START_BT, "");
            // The connection failed
        } else {
            this.gatt = gatt;
            this.characteristic = characteristic;
            if (characteristic.getUuid().equals(bleWriteUuid)) {
                rawWrites = true;
            }
            this.inputStream = inputStream;
            BluetoothManager.sendLock = sendLock;
            connected = true;
            readThread = new ReadThread();
            readThread.start();
            this.framed = true;
            initializing = true;
            txSequence = 0;
            rxSequence = -1;
            writeThread = new WriteThread();
            writeThread.start();
            sendThread = new SendThread();
            sendThread.start();

            // Written straight to the characteristic rather than through sendBytes, so it is
            // neither logged nor queued for SendThread.
            byte[] data = HexUtil.hexToBytes("5507003F0000000101B8");
            this.characteristic.setValue(data);
            this.gatt.writeCharacteristic(this.characteristic);
        }
    }

    /**
     * Opens both streams; if that fails it clears the connection type, closes with
     * NotifyOnBTv2Disconnected, clears pendingDevice and reports FAIL_TO_START_BT.
     */
    protected final synchronized void attachSocket(BluetoothSocket socket) {
        try {
            connectedSocket = socket;
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            ReaderEvents.setConnectionType(ReaderEvents.ConnectionType.NONE);
            closeWithReason(DisconnectReason.NotifyOnBTv2Disconnected);

            pendingDevice = null;
            callback.onError(ReaderEvents.ErrorCode.FAIL_TO_START_BT, "");
            return;
        }

        // Connection flags, state 5 and fresh sequences are set before the threads start, so their
        // loops run and the first ack is matched against sequence 0.
        connected = true;
        initializing = true;
        setState(STATE_conectingOrInit);
        txSequence = 0;
        rxSequence = -1;

        readThread = new ReadThread();
        readThread.start();
        writeThread = new WriteThread();
        writeThread.start();

        byte[] data = HexUtil.hexToBytes("5507013F0000000101B8");
        sendBytes(data);

        // The init packet goes out only after ReadThread is running, so its reply can be read;
        // InitTimeoutTask then runs on its own thread.
        Runnable initReset = new InitTimeoutTask(this);
        new Thread(initReset).start();
    }

    /**
     * Closes the link, then unregisters receiver; an exception from unregistering is ignored and
     * receiver is left as it was.
     */
    protected final void closeWithReason(DisconnectReason reason) {
        closeConnection(reason);
        try {
            context.unregisterReceiver(receiver);
            receiver = null;
        } catch (Exception e) {
            // just ignore
        }
    }

    /**
     * Clears pendingCommand, and with it the retry timer, only when the ack's code matches the
     * pending command's code.
     */
    protected final void handleAck(ChecksumBlock cmd) {
        if (pendingCommand != null && cmd.getCode() == pendingCommand.getCode()) {
            clearPendingCommand();
        }
    }

    /**
     * Returns false without queueing when a Command is pending, though Requests that are not
     * Commands are still queued then. On success it cancels the current retry timer, resets
     * retryCount to 0, appends under the commandQueue lock and wakes WriteThread.
     */
    protected final boolean enqueueCommand(Request cmd) {
        cmd.getCode();

        // refuse a new command while one is pending
        if ((pendingCommand != null) && (cmd instanceof Command)) {
            return false;
        }

        cancelResend();

        retryCount = 0;

        // add that packet to the queue
        synchronized (commandQueue) {
            commandQueue.add(cmd);
        }

        synchronized (queueLock) {
            queueLock.notify(); // notify that we have new data to send
        }

        return true;
    }

    /**
     * Runs the full teardown once. If state is already 7 or 0, it only applies the per-model delay
     * and returns. Otherwise it clears connected, wakes WriteThread, closes the streams, joins
     * both worker threads and closes the socket. Unless ReaderEvents.silentDisconnect is set, it
     * then reports by reason; connectedDevice is cleared in every case.
     */
    protected final void closeConnection(DisconnectReason reason) {
        connectedDevice = null;
        // Returning here stops a second caller from closing, joining and reporting again.
        if (state == STATE_disconnecting || state == STATE_disconnected) {
            if (Build.MODEL.equalsIgnoreCase("T-Mobile myTouch Q")) {
                // extra delay for this device model
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        // Clearing connected before the notify makes WriteThread leave its loop rather than wait
        // again.
        connected = false;
        // we interrupt threads if they are blocked on a lock
        synchronized (queueLock) {
            queueLock.notify();
        }

        // We close all pending bluetooth connections
        setState(STATE_disconnecting);

        // Closing the streams ends classic-link reads; ReadThread then sees an exception or a
        // cleared connected flag and stops.
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Joining waits for both threads to finish, so neither touches the streams or the queue
        // after this point.
        if (readThread != null) {
            try {
                readThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            readThread = null;
        }
        if (writeThread != null) {
            try {
                writeThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            writeThread = null;
        }


        // The socket stays in the static field after closing; only connectedDevice is cleared
        // here.
        if (connectedSocket != null) {
            try {
                connectedSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A fixed one-second pause applied only on one specific device model.
        if (Build.MODEL.equalsIgnoreCase("T-Mobile myTouch Q")) {
            // extra delay for this device model
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        setState(STATE_disconnected);


        // The callback comes last, after state is 0, so a reconnect started from it sees the link
        // fully closed.
        if (!ReaderEvents.silentDisconnect) {
            if (reason == DisconnectReason.NotifyOnBTv2Disconnected) {
                callback.onDisconnected();
            } else if (reason == DisconnectReason.NotifyOnError) {
                callback.onError(ReaderEvents.ErrorCode.FAIL_TO_START_BT, "");
            }
        }

    }

    /**
     * Only flags the timer; the thread notices at its next 100 ms tick and exits without resending
     * or reporting.
     */
    protected final void cancelResend() {
        if (resendThread != null) {
            resendThread.cancelled = true;
            resendThread = null;
        }
    }

    /**
     * Clearing the command also stops its timer, so no timeout is reported for it.
     */
    protected final void clearPendingCommand() {
        pendingCommand = null;
        cancelResend();
    }

    /**
     * Works like closeConnection without closing streams or the socket and without callbacks. It
     * unregisters the receiver, clears connected, waits for ReadThread to leave its poll loop,
     * wakes and joins WriteThread, applies the model delay and sets state 0.
     */
    protected final void stopAll() {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
                // ignore
            }
        }

        connected = false;
        setState(STATE_disconnecting);

        // ReadThread is joined before the notify; it exits on its own once it sees connected
        // cleared, whereas WriteThread needs the notify below.
        if (readThread != null) {
            try {
                readThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            readThread = null;
        }
        // we interrupt threads if they are blocked on a lock
        synchronized (queueLock) {
            // Wakes WriteThread so it sees connected cleared and returns, letting the join below
            // finish.
            queueLock.notify();
        }
        if (writeThread != null) {
            try {
                writeThread.join();
            } catch (Exception e) {
                e.printStackTrace();
            }
            writeThread = null;
        }

        if (Build.MODEL.equalsIgnoreCase("T-Mobile myTouch Q")) {
            // extra delay for this device model
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        setState(STATE_disconnected);
    }

    /**
     * Parses BER-TLV hex into lists of FileEntry and maps known tags to named keys. label holds
     * the tag hex, location the length bytes hex, type the value hex, selected marks constructed
     * tags, and children holds their parsed contents.
     */
    abstract static class TlvParser {

        /**
         * Maps each top-level tag, in upper and lower case, to its upper-case value hex, and adds
         * a named alias for each tag listed below. Nested entries are reached only through the C3
         * lookup, and a hex string that fails to decode gives an empty map. When two tags share an
         * alias, such as CC and 5F30 for serviceCode, the entry later in the sorted list wins.
         */
        protected static Hashtable toTagMap(String tlvHex) {
            Hashtable map = new Hashtable();
            List tlv = decodeTlvHex(tlvHex);
            if (tlv == null) return map;
            // Only the top level is walked; children of constructed entries get no keys of their
            // own.
            for (int i = 0; i < tlv.size(); i++) {
                FileEntry entry = (FileEntry) tlv.get(i);
                map.put(entry.label.toUpperCase(Locale.ENGLISH), entry.type.toUpperCase(Locale.ENGLISH));
                map.put(entry.label.toLowerCase(Locale.ENGLISH), entry.type.toUpperCase(Locale.ENGLISH));
                // add map to standard names
                String label = entry.label;
                if (label.equalsIgnoreCase("99")) {
                    map.put("epb", entry.type);
                } else if (label.equalsIgnoreCase("C0")) {
                    map.put("onlineMessageKsn", entry.type);
                } else if (label.equalsIgnoreCase("C1")) {
                    map.put("onlinePinKsn", entry.type);
                } else if (label.equalsIgnoreCase("C2")) {
                    map.put("encOnlineMessage", entry.type);
                } else if (label.equalsIgnoreCase("C3")) {
                    // 0xC3 is the batch KSN when C5 is present, else the reversal KSN when C6 is present
                    FileEntry fe = findTagRecursive(tlv, "C5");
                    // C5 is looked up first, so a list holding both C5 and C6 maps C3 to batchKsn.
                    if (fe != null) {
                        map.put("batchKsn", entry.type);
                    } else {
                        fe = findTagRecursive(tlv, "C6");
                        if (fe != null) {
                            map.put("reversalKsn", entry.type);
                        }
                    }
                } else if (label.equalsIgnoreCase("C4") || label.equalsIgnoreCase("DF03")) {
                    // Both tags feed the same key; the stored value has its trailing F padding
                    // removed.
                    map.put("maskedPAN", masking(entry.type));
                } else if (label.equalsIgnoreCase("C5")) {
                    map.put("encBatchMessage", entry.type);
                } else if (label.equalsIgnoreCase("C6")) {
                    map.put("encReversalMessage", entry.type);
                } else if (label.equalsIgnoreCase("C7")) {
                    map.put("track2EqKsn", entry.type);
                } else if (label.equalsIgnoreCase("C8")) {
                    map.put("encTrack2Eq", entry.type);
                } else if (label.equalsIgnoreCase("C9")) {
                    map.put("encPAN", entry.type);
                } else if (label.equalsIgnoreCase("CA")) {
                    map.put("randomNumber", entry.type);
                    map.put("encTrack2EqRandomNumber", entry.type);
                } else if (label.equalsIgnoreCase("CB") || label.equalsIgnoreCase("DF41")) {
                    map.put("finalMessage", entry.type);
                } else if (label.equalsIgnoreCase("CC")) {
                    // Keeps only the first three hex characters and also writes them back into the
                    // entry itself.
                    entry.type = entry.type.substring(0, 3);
                    map.put("serviceCode", entry.type);
                } else if (label.equalsIgnoreCase("CD") || label.equalsIgnoreCase("DF0B")) {
                    map.put("mac", entry.type);
                } else if (label.equalsIgnoreCase("CE")) {
                    map.put("macKsn", entry.type);
                } else if (label.equalsIgnoreCase("DF8203")) {
                    map.put("encWorkingKey", entry.type);
                } else if (label.equalsIgnoreCase("DF8204")) {
                    map.put("accountSelected", entry.type);
                } else if (label.equalsIgnoreCase("DF8321")) {
                    map.put("epbRandomNumber", entry.type);
                } else if (label.equalsIgnoreCase("DF8315")) {
                    map.put("data", entry.type);
                } else if (label.equalsIgnoreCase("DF826E")) {
                    map.put("serialNumber", entry.type);
                } else if (label.equalsIgnoreCase("DF834F")) {
                    map.put("bID", entry.type);
                } else if (label.equalsIgnoreCase("9F1F")) {
                    map.put("track1DiscretionaryData", entry.type);
                } else if (label.equalsIgnoreCase("57")) {
                    map.put("track2Equivalent", entry.type);
                } else if (label.equalsIgnoreCase("9F20")) {
                    map.put("track2DiscretionaryData", entry.type);
                } else if (label.equalsIgnoreCase("5F30")) {
                    map.put("serviceCode", entry.type);
                } else if (label.equalsIgnoreCase("5F24")) {
                    map.put("applicationExpirationDate", entry.type);
                } else if (label.equalsIgnoreCase("5F20")) {
                    map.put("cardholderName", entry.type);
                } else if (label.equalsIgnoreCase("9F0B")) {
                    map.put("carholderNameExtended", entry.type);
                } else if (label.equalsIgnoreCase("5A")) {
                    map.put("PAN", entry.type);
                } else if (label.equalsIgnoreCase("5F34")) {
                    map.put("PANSequenceNumber", entry.type);
                } else if (label.equalsIgnoreCase("42")) {
                    map.put("IIN", entry.type);
                } else if (label.equalsIgnoreCase("56")) {
                    map.put("track1MasterCard", entry.type);
                } else if (label.equalsIgnoreCase("9F6B")) {
                    map.put("track2Data", entry.type);
                } else if (label.equalsIgnoreCase("DF812A")) {
                    map.put("DDCardTrack1", entry.type);
                } else if (label.equalsIgnoreCase("DF812B")) {
                    map.put("DDCardTrack2", entry.type);
                } else if (label.equalsIgnoreCase("5F21")) {
                    map.put("track1", entry.type);
                } else if (label.equalsIgnoreCase("5F22")) {
                    map.put("track2", entry.type);
                } else if (label.equalsIgnoreCase("5F23")) {
                    map.put("track3", entry.type);
                } else if (label.equalsIgnoreCase("58")) {
                    map.put("track3EquivalentData", entry.type);
                } else if (label.equalsIgnoreCase("59")) {
                    map.put("cardExpirationDate", entry.type);
                }
            }

            return map;
        }

        /**
         * Strips trailing F padding in either case: 12345FF becomes 12345, and an all-F value
         * becomes empty.
         */
        private static String masking(String panString) {
            while (panString.endsWith("f") || panString.endsWith("F")) {
                panString = panString.substring(0, panString.length() - 1);
            }

            return panString;
        }

        /**
         * Depth-first search by case-insensitive tag; each entry is tested before its children,
         * and a constructed entry's children are searched before its later siblings. Returns null
         * when the tag is absent.
         */
        protected static FileEntry findTagRecursive(List list, String tag) {
            for (int i = 0; i < list.size(); i++) {
                FileEntry entry = (FileEntry) list.get(i);
                if (entry.label.equalsIgnoreCase(tag)) return entry;
                // Only constructed entries have children parsed, so only they are descended into.
                if (entry.selected) {
                    FileEntry result = findTagRecursive(entry.children, tag);
                    if (result != null) return result;
                }
            }
            return null;
        }

        /**
         * Binary search with a probe holding only the tag, so the list must be in the order
         * Collections.sort gives FileEntry, as parseTlvList leaves it on normal completion; a miss
         * returns a new empty FileEntry rather than null.
         */
        protected static FileEntry findTagOrEmpty(List list, String tag) {
            FileEntry tmpFE = new FileEntry();
            tmpFE.label = tag;
            int pos = Collections.binarySearch(list, tmpFE);
            return pos >= 0 ? (FileEntry) list.get(pos) : new FileEntry();
        }

        /**
         * In short form a lead byte under 0x80 is the length itself, so 05 gives 5. In long form
         * its low seven bits count the following big-endian bytes, so 82 01 00 gives 256. fl must
         * hold all of those bytes, as parseTlvList copies them in.
         */
        private static int readTagLength(byte[] fl) {
            int result = 0;
            byte c = fl[0];
            if ((c & 0x80) == 0x80) {
                int length = c & 0x7F; // get 7 less significant bits
                for (int i = 1; i < (length + 1); i++) {
                    result <<= 8;
                    if ((fl[i] & 0xFF) != 0) {
                        result |= (fl[i] & 0x00FF);
                    }
                }

            } else if ((c & 0xFF) != 0) {
                result = (c & 0x00FF);
            }
            return result;
        }

        /**
         * Any failure, including malformed hex, gives null, which toTagMap turns into an empty
         * map.
         */
        protected static List decodeTlvHex(String hex) {
            try {
                return parseTlvList(HexUtil.hexToBytes(hex));
            } catch (Exception e) {
                return null;// parsing error
            }
        }

        //used internally to parse tlv lines into a list
        private static List parseTlvList(byte[] bytes) {
            // Reads tag, length and value triples until the bytes run out or a single zero tag
            // byte is met, parsing constructed values recursively. The list is sorted before
            // return, but an exception, such as a length running past the end, returns the entries
            // parsed so far unsorted.
            List result = new ArrayList();
            int pos = 0;
            try {
                while (pos < bytes.length) {
                    //if tag is 0, stop. This is a trick to avoid broken files at the end
                    byte c = bytes[pos];
                    // Bit 0x20 of the first tag byte marks a constructed tag, whose value holds
                    // nested TLVs.
                    boolean selected = (c & 0x20) == 0x20; // bit 6 = 0/1 -> non constructed/constructed
                    byte[] p;
                    // Low five bits all set means more tag bytes follow, each with bit 0x80 set
                    // except the last: 9F 1F is a two-byte tag and DF 82 03 a three-byte one.
                    if ((c & 0x1F) == 0x1F) {
                        int posEnd = pos + 1;
                        while ((bytes[posEnd] & 0x80) == 0x80) {
                            posEnd++;
                        }
                        int len = posEnd - pos + 1;
                        p = new byte[len];
                        System.arraycopy(bytes, pos, p, 0, len);
                        pos += len;
                    } else {
                        p = new byte[1];
                        p[0] = bytes[pos];
                        pos++;
                        // A zero single-byte tag ends the list, so zero fill after the data is
                        // ignored.
                        if (p[0] == 0) {
                            // we finished
                            break;
                        }
                    }

                    byte[] fl;
                    c = bytes[pos];
                    // In long form fl keeps the lead byte and the bytes it counts, so 81 C8 copies
                    // two bytes and readTagLength gives 200.
                    if ((c & 0x80) == 0x80) {
                        int lengthLength = (c & 0x7F) + 1;
                        fl = new byte[lengthLength];
                        System.arraycopy(bytes, pos, fl, 0, lengthLength);
                        pos += fl.length;
                    } else {
                        fl = new byte[1];
                        fl[0] = c;
                        pos++;
                    }

                    // compute field length
                    int fieldLength = readTagLength(fl);
                    // A length above 100000 is treated as corrupt, and parsing stops with what was
                    // read so far, unsorted.
                    if (fieldLength > 100000) {
                        // parser error
                        return result;
                    }

                    // arraycopy throws if the value runs past the end of the input, which ends
                    // parsing through the catch below.
                    byte[] field = new byte[fieldLength];
                    System.arraycopy(bytes, pos, field, 0, field.length);
                    pos += field.length;

                    FileEntry fe = new FileEntry();
                    // Tag, length and value are kept as hex strings, and the raw value is kept
                    // even for constructed tags.
                    fe.label = HexUtil.toHex(p);
                    fe.location = HexUtil.toHex(fl);
                    fe.type = HexUtil.toHex(field);
                    fe.selected = selected;
                    // Children are parsed from the value bytes alone, so nested lengths are
                    // bounded by this field.
                    if (selected) {
                        fe.children = parseTlvList(field);
                    }
                    result.add(fe);
                }
                // Sorting here is what findTagOrEmpty's binary search relies on; nested lists are
                // sorted by their own recursive call.
                Collections.sort(result);
            } catch (Exception e) {
                return result;
            }
            return result;
        }

    }

}
