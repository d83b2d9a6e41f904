package app.payment4;

import android.bluetooth.BluetoothDevice;

/**
 * The central event class of this facade layer. Only the members the built classes use are here: the
 * middle fragment of the cipher name TripleDesCrypto assembles, which is not in the project
 * (see README, hidden strings) and so is left unset, the layer's own enums and key record that
 * PaymentMapper converts the controller's values into, and the link state and events of
 * BluetoothManager. The events go to the layer's app side, which implements them.
 */
abstract class ReaderEvents {
    protected static byte[] transformationMiddle;

    protected static byte readerMode;
    protected static boolean silentDisconnect;
    private static ConnectionType connectionType = ConnectionType.NONE;
    private static ReaderEvents current;

    protected ReaderEvents() {
        current = this;
    }

    protected static ConnectionType getConnectionType() {
        return connectionType;
    }

    protected static void setConnectionType(ConnectionType type) {
        connectionType = type;
    }

    /**
     * A response frame from the reader, handed to the events' receiver last created.
     */
    protected static void dispatchResponse(Command response) {
        if (current != null) {
            current.onResponse(response);
        }
    }

    protected abstract void onResponse(Command response);

    protected abstract void onActivity();

    protected abstract void onBluetoothV2Connected(BluetoothDevice device);

    protected abstract void onBleConnected(BluetoothDevice device);

    protected abstract void onChecksumBlock(ChecksumBlock ack);

    protected abstract void onProcessingStatus(boolean processing);

    protected abstract void onDisconnected();

    protected abstract void onError(ErrorCode code, String message);

    protected abstract String getSessionKey();

    public enum ConnectionType {
        NONE,
        BLUETOOTH_2,
        BLUETOOTH_4;
    }

    public enum ErrorCode {
        TIMEOUT,
        FAIL_TO_START_BT;
    }

    public enum EntryMode {
        SWIPE,
        INSERT,
        TAP,
        SWIPE_OR_INSERT,
        SWIPE_OR_TAP,
        INSERT_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP,
        MANUAL_PAN_ENTRY;
    }

    public enum TransactionType {
        GOODS,
        SERVICES,
        CASHBACK,
        INQUIRY,
        TRANSFER,
        PAYMENT,
        REFUND;
    }

    public enum ReadResult {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_ACCESS,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY,
        INVALID_VALUE;
    }

    /**
     * A CA public key record as this layer reports it, the seven values of the controller's
     * DeviceConfig record in the same order (id, RID, index, modulus, exponent, checksum, location).
     */
    public static class DeviceSettings {
        public String value1;
        public String value2;
        public String value3;
        public String value4;
        public String value5;
        public String value6;
        public String value7;
    }
}
