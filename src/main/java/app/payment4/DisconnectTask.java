/*
 * Closes the connection off the reader thread, since closeConnection joins that thread before
 * notifying disconnection.
 */
package app.payment4;

final class DisconnectTask implements Runnable {
    private BluetoothManager manager;

    DisconnectTask(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.closeConnection(BluetoothManager.DisconnectReason.NotifyOnBTv2Disconnected);
    }
}
