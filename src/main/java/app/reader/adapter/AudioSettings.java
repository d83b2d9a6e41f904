package app.reader.adapter;

import android.content.Context;
import android.media.MediaRecorder;

/**
 * Audio-jack link settings shared by the facade's sender, recorder and codec, and the state of an
 * audio auto-configuration run (setAutoConfig / resetConfig).
 */
abstract class AudioSettings {
    protected static EmvSwipeController controller;
    protected static PacketSender commandChannel;
    protected static AudioRecorder audioSession;
    protected static Context context;

    /** Device id byte that leads every command payload. */
    protected static byte deviceId = 0;
    /** Music-stream volume steps below the maximum used while sending. */
    protected static int volumeOffset = 0;
    protected static boolean volumeWorkaround = false;
    protected static int audioSource = MediaRecorder.AudioSource.MIC;
    /** Bit rate of the samples sent to the reader (samples at 44100 Hz). */
    protected static double bitRate = 2205.0D;
    /** Pilot samples before a frame and silent samples after it. */
    protected static int pilotLength = 200;
    protected static int paddingLength = 400;
    /** Peak amplitude of the sent signal (of 127), by bit rate. */
    protected static int amplitudeLow = 100;
    protected static int amplitudeHigh = 100;
    /** Received samples whose magnitude stays under this count as silence. */
    protected static int decodeThreshold = 2000;
    protected static int decodeBaudRate = 2205;
    protected static PacketFormat[] decodeOptions = null;
    /** One streaming AudioTrack for all frames instead of one static track per frame. */
    protected static boolean streamingOutput = false;
    /** 0 for the built-in settings, 1 while an auto-configuration string is applied. */
    protected static int audioProfile = 0;
    protected static boolean generalVolume = true;
    protected static boolean calibrating = false;
    /** The auto-configuration string last given, passed on to the reader controller. */
    protected static String pendingKsn = "";
    protected static boolean IsBusy = false;

    /**
     * Applies an auto-configuration string: it is kept for the reader controller and the settings
     * are taken up again.
     */
    protected static void processData(String settings) {
        pendingKsn = settings == null ? "" : settings;
        updateState(true);
    }

    /**
     * Takes up the settings again: the auto-configuration profile while a string is set, the
     * built-in one otherwise.
     */
    protected static void updateState(boolean forceUpdate) {
        int profile = pendingKsn.equals("") ? 0 : 1;
        if (forceUpdate || profile != audioProfile) {
            audioProfile = profile;
        }
    }

    protected static void setCalibrating(boolean value) {
        calibrating = value;
    }

    /**
     * Ends a busy wait; the answer that ended it (true) or its absence (false) closes the run.
     */
    protected static void BusyWithTimeout(boolean answered) {
        IsBusy = false;
        calibrating = false;
    }

    protected static void endSession() {
        IsBusy = false;
        calibrating = false;
    }
}
