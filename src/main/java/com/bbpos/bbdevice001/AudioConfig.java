package com.bbpos.bbdevice001;

/**
 * State of the audio-jack session: busy while a message is being handled over audio.
 */
abstract class AudioConfig {
    protected static volatile boolean isBusy = false;
    protected static volatile String lastMessage = null;

    /**
     * How frames are played to the reader (as the facade's AudioSettings): preamble and
     * postamble sample counts, the output bit rate used when the link asks for it, the amplitude
     * at 3000 and at other rates, and how far below the maximum the music volume is set.
     */
    protected static int preambleLength = 200;
    protected static int postambleLength = 400;
    protected static double outputFrequency = 2205.0D;
    protected static int lowFrequencyOption = 100;
    protected static int defaultOption = 100;
    protected static int volumeOffset = 0;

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
