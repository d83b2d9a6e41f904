package app.audio;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

final class AudioReceiver {
    private static final Object lock = new Object();
    private static final int bufferSize =
            AudioRecord.getMinBufferSize(44100, 16, 2) * 50;
    private volatile boolean running = false;
    private boolean stopped = false;
    private Thread thread;
    private AudioRecord recorder;
    private SignalDecoder decoder;
    private ByteArrayOutputStream rawBuffer = new ByteArrayOutputStream();
    private EmvSwipeController controller;
    protected int errorCount = 0;
    protected static final byte[] magic =
            new byte[]{0, 0, 0, 0};
    private int skipSamples;
    protected boolean sawEndMarker;

    protected AudioReceiver(EmvSwipeController controller) {
        this.controller = controller;
        this.initDecoder();
    }

    protected final void initDecoder() {
        this.decoder = new SignalDecoder(
                SignalDecoder.SignalMode.SILENCE,
                AudioConfig.lowFrequency,
                44100,
                AudioConfig.highFrequency,
                null,
                AudioConfig.thresholdLevel);
    }

    protected final boolean isRunning() {
        return this.running;
    }

    protected final void startRecording() {
        synchronized (lock) {
            if (this.running) {
                return;
            }

            try {
                if (this.recorder != null) {
                    this.recorder.stop();
                }
            } catch (Exception e) {
            }

            this.recorder = new AudioRecord(AudioConfig.audioSource, 44100, 16, 2, bufferSize);
            if (this.recorder.getState() == 0) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (this.recorder.getState() == 0) {
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            this.recorder.startRecording();
            this.running = true;
        }

        this.thread = new Thread(new Runnable() {
            @Override
            public final void run() {
                // Continuously pull PCM frames from the recorder, feed them into
                // SignalDecoder, and dispatch decoded protocol frames.
                byte[] recordBuf = new byte[4096];
                // Discard the first 0.3 s of recorded audio.
                skipSamples = 26460;

                while (running) {
                    int bytesRead = recorder.read(recordBuf, 0, recordBuf.length);
                    if (skipSamples > 0) {
                        skipSamples -= bytesRead;
                        bytesRead = 0;
                    }

                    if (bytesRead > 0) {
                        // Raw PCM capture is switched off.
                        if (false) {
                            rawBuffer.write(recordBuf, 0, bytesRead);
                        }

                        for (int i = 0; i < bytesRead - 1; i += 2) {
                            // Feed one 16-bit little-endian PCM sample into the
                            // frame decoder.
                            short sample = (short) (recordBuf[i] & 255 | (recordBuf[i + 1] & 255) << 8);

                            byte[] decoded = null;
                            boolean complete = decoder.feedSample(sample);
                            if (complete) {
                                decoded = decoder.takeFrame();
                            }

                            if (decoded != null) {
                                byte[] payload = null;
                                ParseResult parseResult;
                                if (decoded.length < 4) {
                                    parseResult = ParseResult.LENGTH_INCORRECT;
                                } else if (decoded[0] == -15) {
                                    byte[] header = new byte[3];
                                    System.arraycopy(decoded, 0, header, 0, header.length);
                                    if (Checksum.compute(header) == decoded[header.length]) {
                                        byte[] content = new byte[header.length + 1];
                                        System.arraycopy(decoded, 0, content, 0, content.length);
                                        payload = content;
                                        parseResult = ParseResult.SUCCESS;
                                    } else {
                                        parseResult = ParseResult.CRC_ERROR;
                                    }
                                } else if (decoded.length < 5) {
                                    parseResult = ParseResult.LENGTH_INCORRECT;
                                } else {
                                    int payloadLength = (decoded[2] & 255) << 8 |
                                            decoded[3] & 255;
                                    if (decoded.length >= payloadLength + 5) {
                                        byte[] header = new byte[payloadLength + 4];
                                        System.arraycopy(decoded, 0, header, 0, header.length);
                                        if (Checksum.compute(header) == decoded[header.length]) {
                                            byte[] content = new byte[header.length + 1];
                                            System.arraycopy(decoded, 0, content, 0, content.length);
                                            payload = content;
                                            parseResult = ParseResult.SUCCESS;
                                        } else {
                                            parseResult = ParseResult.CRC_ERROR;
                                        }
                                    } else if (decoded[0] == 81) {
                                        if ((decoded[1] & -128) != 0 &&
                                                decoded.length >= payloadLength - 1 + 5) {
                                            byte[] header = new byte[payloadLength - 1 + 4];
                                            System.arraycopy(decoded, 0, header, 0, header.length);
                                            if (Checksum.compute(header) == decoded[header.length]) {
                                                byte[] content = new byte[header.length + 1];
                                                System.arraycopy(decoded, 0, content, 0, content.length);
                                                payload = content;
                                                parseResult = ParseResult.SUCCESS;
                                            } else {
                                                parseResult = ParseResult.LENGTH_INCORRECT;
                                            }
                                        } else {
                                            parseResult = ParseResult.LENGTH_INCORRECT;
                                        }
                                    } else {
                                        parseResult = ParseResult.LENGTH_INCORRECT;
                                    }
                                }

                                String trace = "in: " + FrameCodec.bytesToHex(
                                        payload != null ? payload : decoded);
                                if (parseResult != ParseResult.SUCCESS) {
                                    if (trace.toLowerCase(Locale.ENGLISH).startsWith("in: 4b0000fe") ||
                                            trace.toLowerCase(Locale.ENGLISH).startsWith("in: 0212")) {
                                        sawEndMarker = true;
                                    }
                                }

                                Trace.reset();
                                EmvSwipeController.clearNfcState();
                                if (parseResult == ParseResult.SUCCESS) {
                                    errorCount = 0;
                                    if (payload[0] == -15) {
                                        controller.handleDeviceMessage(
                                                new AckFrame(payload[1], payload[2]));
                                    } else {
                                        try {
                                            int dataLength =
                                                    (payload[2] & 255) << 8 |
                                                            payload[3] & 255;
                                            byte[] dataPayload = new byte[dataLength];
                                            System.arraycopy(payload, 4, dataPayload, 0,
                                                    dataLength);
                                            EmvSwipeController.dispatchFrame(new DataFrame(payload[0],
                                                    payload[1], dataPayload));
                                        } catch (Exception e) {
                                        }
                                    }
                                } else if (++errorCount == 3) {
                                    controller.onError(
                                            ControllerTypes.ErrorCode.COMM_ERROR, "");
                                }
                            }
                        }
                    }
                }
            }
        });
        this.thread.start();
    }

    protected final void stopRecording() {
        synchronized (lock) {
            this.running = false;
            if (this.thread != null) {
                try {
                    this.thread.join();
                } catch (InterruptedException e) {
                }
            }

            if (this.recorder != null) {
                try {
                    this.recorder.stop();
                } catch (Exception e) {
                }

                this.recorder.release();
                this.recorder = null;
            }

        }
    }

    enum ParseResult {
        SUCCESS,
        CRC_ERROR,
        LENGTH_INCORRECT;
    }
}
