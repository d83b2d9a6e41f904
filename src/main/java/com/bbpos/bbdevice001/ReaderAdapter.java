package com.bbpos.bbdevice001;

/**
 * Hook for text messages the controller passes on (see CommandQueue.dispatchMessage).
 */
abstract class ReaderAdapter {
    public interface DeviceListener {
        void onMessage(String message);
    }
}
