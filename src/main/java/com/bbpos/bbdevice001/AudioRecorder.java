/*
 * Captures 16-bit mono PCM at 44100 Hz from the configured audio source and passes each sample to
 * an EncodingScheme detector, which reports decoded frames and end of signal to an AudioListener.
 * start() builds and starts an AudioRecord under a class-wide lock, then launches a worker thread
 * that reads while running is set. stop() clears the flag, joins the worker and only then releases
 * the recorder. Listener callbacks run on the worker thread.
 */
package com.bbpos.bbdevice001;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

final class AudioRecorder extends StreamReader {
    private AudioRecord recorder;
    private Thread thread;
    private AudioListener listener;
    /**
     * Volatile because the worker reads it without holding the lock; clearing it ends the read
     * loop after the current read returns.
     */
    protected volatile boolean running = false;

    /**
     * Computed once at class load: the platform minimum buffer for this format, multiplied by 50.
     */
    private static final int bufferSize = AudioRecord.getMinBufferSize(44100,
            AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;

    /**
     * Static, so start and stop of every AudioRecorder instance serialize on one monitor.
     */
    private static final Object lock = new Object();

    protected boolean ready;
    private EncodingScheme detector;
    private boolean recording = false;
    private ByteArrayOutputStream pcmBuffer = new ByteArrayOutputStream();


    /**
     * Replaces any existing detector with a fresh one, so anything the old detector had
     * accumulated is dropped.
     */
    protected final void initDetector() {
        detector = new EncodingScheme(EncodingScheme.EncodingMode.SILENCE, AudioConfig.BAUD_RATE, 44100,
                AudioConfig.THRESHOLD, null, AudioConfig.SILENCE_LIMIT);
    }

    protected AudioRecorder(AudioListener listener) {
        super();
        ready = false;
        this.listener = listener;
        initDetector();
    }

    @Override
    protected final void start() {
        // Checked before taking the lock; a second start on a running recorder returns without
        // touching the recorder or thread.
        if (running == true)
            return;
        synchronized (lock) {
            running = true;
            try {
                // A leftover recorder is stopped first, and exceptions are ignored because stop
                // can throw on a recorder that never started.
                if (recorder != null) {
                    recorder.stop();
                }
            } catch (Exception e) {
                // Ignore
            }
            recorder = new AudioRecord(AudioConfig.AUDIO_SOURCE, 44100,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // Waits 200 ms and then up to a further 1000 ms while the new recorder reports
            // uninitialized; if it is still uninitialized, startRecording throws
            // IllegalStateException, which is handled below.
            if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                recorder.startRecording();
            } catch (IllegalStateException e) {
                // Resetting the flag lets a later start get past the early return and try again.
                running = false;
                throw e;
            }
        }

        final AudioRecorder self = this;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = new byte[4096];
                int amtRead;
                int dropSamples = 60 * 44100 / 100; // skip the first 26460 bytes (0.3 s of 16-bit audio)
                while (self.running) {
                    amtRead = recorder.read(data, 0, data.length);
                    // The chunk that takes the counter to zero or below is also discarded: with
                    // full 4096-byte reads, seven reads take 26460 to -2212, so 28672 bytes are
                    // skipped.
                    if (dropSamples > 0) {
                        dropSamples -= amtRead;
                    } else if (amtRead > 0) {
                        if (recording) {
                            pcmBuffer.write(data, 0, amtRead);
                        }
                        // Pairs are decoded little-endian: bytes 0x34, 0x12 give 0x1234 (4660),
                        // and 0x00, 0x80 give -32768. An odd trailing byte is never used.
                        for (int i = 0; i < amtRead - 1; i += 2) {
                            short sample = (short) ((data[i] & 0xff) | (data[i + 1] & 0xff) << 8);
                            // The listener gets onFrameDecoded before the frame is taken from the
                            // detector and delivered through onFrameData.
                            if (detector.decodeSample(sample)) {
                                listener.onFrameDecoded();
                                byte[] rawData = detector.takeFrame();

                                listener.onFrameData(rawData);
                            }
                            // Polled after every sample rather than once per chunk.
                            if (detector.isEndOfSignal()) {
                                listener.onEndOfSignal();
                            }
                        }
                    }
                }
            }
        });
        thread.start();
    }

    @Override
    protected final void stop() {
        synchronized (lock) {
            running = false;
            if (thread != null) {
                try {
                    // Joining before release keeps the loop's read from using a recorder that is
                    // being released. Because the lock is held, a concurrent start waits until the
                    // join and release have finished.
                    thread.join();
                } catch (InterruptedException e) {
                }
            }
            if (recorder != null) {
                try {
                    recorder.stop();
                } catch (Exception e) {
                    // Ignore
                }
                recorder.release();
                // Nulling the field means the next start has no old recorder to stop.
                recorder = null;
                try {
                    // The lock is still held during this pause, so a start issued immediately
                    // after stop is delayed by at least 500 ms.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
