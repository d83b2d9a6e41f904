/*
 * Watches init after attachSocket. After one second, if init has not finished, it sends a start
 * frame through sendBytes. After four more seconds, if still initializing, it clears the
 * connection type, closes with the error reason and drops pendingDevice.
 */
package app.payment4;

import com.bbpos.bbdevice001.HexUtil;

final class InitTimeoutTask implements Runnable {
    private BluetoothManager manager;

    /*package*/ InitTimeoutTask(BluetoothManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
        }

        if (manager.initializing) {
            byte[] data = HexUtil.hexToBytes("5507003F0000000101B8");
            manager.sendBytes(data);
        }

        try {
            Thread.sleep(4000);
        } catch (Exception e) {
        }

        if (manager.initializing) {
            ReaderEvents.setConnectionType(ReaderEvents.ConnectionType.NONE);
            manager.closeWithReason(BluetoothManager.DisconnectReason.NotifyOnError);

            manager.pendingDevice = null;
        }
    }
}
