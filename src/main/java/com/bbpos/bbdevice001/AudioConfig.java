package com.bbpos.bbdevice001;

/**
 * State of the audio-jack session: busy while a message is being handled over audio.
 */
abstract class AudioConfig {
    protected static volatile boolean isBusy = false;
    protected static volatile String lastMessage = null;

    protected static void handleMessage(String message) {
        lastMessage = message;
    }

    /**
     * Ends the audio session; with clear, the last message is dropped too.
     */
    protected static void abort(boolean clear) {
        isBusy = false;
        if (clear) {
            lastMessage = null;
        }
    }
}
