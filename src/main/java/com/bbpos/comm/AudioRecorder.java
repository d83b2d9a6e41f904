/*
 * Captures microphone audio on a background thread and feeds it, sample by sample, into an
 * AudioEncoder, passing each completed frame to a CommLink sink. The constructor builds the
 * encoder before any start. start opens an AudioRecord and launches the read loop. stop clears the
 * running flag, joins that thread, then stops and releases the recorder. A class-wide lock
 * serializes start and stop across instances.
 */
package com.bbpos.comm;

import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

final class AudioRecorder extends ReaderBase {
	/**
	 * Volatile so the read loop sees stop clear it. start returns at once while it is set.
	 */
	protected volatile boolean running = false;
	private boolean pending = false;
	private static final Object lock = new Object();
	private AudioEncoder encoder;

	/**
	 * Runs from the constructor because the read loop calls the encoder without a null check. The
	 * 44100 rate matches the rate the recorder is opened with.
	 */
	protected final void initEncoder() {
		this.encoder = new AudioEncoder(AudioEncoder.AudioMode.SILENCE,
				AudioConfig.encoderMode, 44100,
				AudioConfig.bitrate, null,
				AudioConfig.header);
	}

	protected AudioRecorder(CommLink sink) {
		this.sink = sink;
		initEncoder();
	}

	private CommLink sink;
	private ByteArrayOutputStream rawBuffer = new ByteArrayOutputStream();
	private AudioRecord recorder;
	private Thread thread;
	/**
	 * Fifty times the platform minimum for the same rate and arguments the recorder is created
	 * with, computed once at class load.
	 */
	private static final int bufferSize = 50 * AudioRecord.getMinBufferSize(44100, 16, 2);

	// Raw audio capture is disabled.
	private boolean isCapturingRaw() {
		return false;
	}

	@Override
	protected final void start() {
		if (this.running) {
			// recording already running, unable to start recording again
			return;
		}

		synchronized (lock) {
			try {
				if (this.recorder != null) {
					this.recorder.stop();
				}
			} catch ( Exception e ) {

			}

			this.recorder = new AudioRecord(AudioConfig.audioSource, 44100, 16, 2, bufferSize);
			// If the new recorder reports state 0, it waits 200 ms and then, if still 0, one more
			// second before starting to record.
			if (this.recorder.getState() == 0) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (this.recorder.getState() == 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			this.recorder.startRecording();
			this.running = true;
		}

		final AudioRecorder owner = this;
		this.thread = new Thread(new Runnable() {
			@Override
			public final void run() {
				// skip the first 300 ms of recorded audio
				int skipSamples = 26460;
				byte[] buf = new byte[4096];
				while (owner.running) {
					int len = owner.recorder.read(buf, 0, buf.length);

					// The counter drops by bytes read. 26460 bytes is 300 ms of 2-byte samples at
					// 44100 Hz, so about seven 4096-byte reads are dropped, including the one that
					// takes it to zero or below.
					if (skipSamples > 0) {
						skipSamples -= len;
						continue;
					}

					if (len > 0) {
						if (owner.isCapturingRaw()) {
							owner.rawBuffer.write(buf, 0, len);
						}

						// Builds little-endian 16-bit samples from byte pairs. An odd trailing
						// byte is ignored.
						for (int i = 0; i < len - 1; i += 2) {
							short val = (short) ((buf[i] & 0xff) | ((buf[i + 1] & 0xff) << 8));
							if (owner.encoder.addSample(val)) {
								owner.sink.beginFrame();
								byte[] frame = owner.encoder.takeFrame();
								owner.sink.handleBytes(frame);
							}
							if (owner.encoder.needsFlush()) {
								owner.sink.notifyEnd();
							}
						}
					}
				}
			}
		});
		this.thread.start();
	}

	@Override
	protected final void stop() {
		synchronized (lock) {
			this.running = false;
			if (this.thread != null) {
				try {
					// Joining before release keeps the loop from reading from a released recorder.
					this.thread.join();
				} catch (InterruptedException e) {
				}
			}
			if (this.recorder != null) {
				try {
					this.recorder.stop();
				} catch( Exception e ) {

				}
				this.recorder.release();
				this.recorder = null;
				try {
					Thread.sleep(500);
				} catch ( InterruptedException e ) {
					e.printStackTrace();
				}
			}

		}
	}
}
