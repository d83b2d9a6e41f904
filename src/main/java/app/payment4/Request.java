package app.payment4;

/**
 * A frame BluetoothManager queues for the reader: its command code and its bytes on the line.
 */
abstract class Request {
    protected abstract byte getCode();

    protected abstract byte[] getBytes();
}
