package app.payment4;

import app.reader.adapter.DebugLog;
import com.bbpos.bbdevice001.HexUtil;

/**
 * The line log of BluetoothManager, kept in the SDK's debug log, and the session key's bytes.
 */
abstract class ProtocolLog {
    protected static void prepare() {
        DebugLog.init();
    }

    protected static void logBytes(byte[] data) {
        DebugLog.debug(HexUtil.toHex(data));
    }

    protected static byte[] toKeyBytes(String key) {
        return HexUtil.hexToBytes(key);
    }
}
