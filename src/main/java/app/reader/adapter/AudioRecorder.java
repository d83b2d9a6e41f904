package app.reader.adapter;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * 音频录制、解码类
 */
final class AudioRecorder {
	protected static final byte[] KEY = { 86, 105, -75, -121 };
	private static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(44100, 16, 2) * 50;

	private EmvSwipeController controller;
	private static final Object LOCK = new Object();
	private AudioDecoder decoder;
	private AudioRecord record;
	private Thread thread;
	private volatile boolean running = false;
	private boolean saveRaw = false;
	private ByteArrayOutputStream rawBuffer = new ByteArrayOutputStream();
	protected boolean ackSeen = false;
	protected int errorCount = 0;
	private int skipSamples;

	protected AudioRecorder(EmvSwipeController controller) {
		this.controller = controller;
		initDecoder();
	}

	protected final void initDecoder() {
		this.decoder = new AudioDecoder(
				AudioDecoder.DecodeMode.SILENCE,
				AudioSettings.decodeThreshold,
				44100,
				AudioSettings.decodeBaudRate,
				null,
				AudioSettings.decodeOptions);
	}

	protected final boolean isRunning() {
		return this.running;
	}

	protected final void start() {
		final AudioRecorder recorder = this;
		synchronized(LOCK) {
			if (this.running) {
				return;
			}
			this.running = true;

			try {
				if (this.record != null) {
					record.stop();
				}
			} catch (Exception e) {
			}

			record = new AudioRecord(
					AudioSettings.audioSource,
					44100,
					AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT,
					BUFFER_SIZE);
			if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
				try {
					Thread.sleep(200L);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
				if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
					try {
						Thread.sleep(1000L);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				}
			}

			if (record.getState() == AudioRecord.STATE_UNINITIALIZED) {
				record.release();
				record = null;
				this.running = false;
				throw new IllegalStateException("AudioRecord not initialized");
			}

			record.startRecording();
		}
		this.thread = new Thread(new Runnable() {
			public void run() {
				byte[] buffer = new byte[4096];
				skipSamples = 26460;
				while (running) {
					int read = record.read(buffer, 0, buffer.length);
					if (skipSamples > 0) {
						skipSamples -= read;
					} else if (read > 0) {
						if (saveRaw) {
							rawBuffer.write(buffer, 0, read);
						}

						for (int x = 0; x < read - 1; x += 2) {
							byte[] decoded;
							short sample = (short)(buffer[x] & 0xFF | (buffer[(x + 1)] & 0xFF) << 8);
							if (decoder.addSample(sample)) {
								decoded = decoder.getDecodedData();
							} else {
								decoded = null;
							}

							if (decoded != null) {
								DecodeResult result;
		        				byte[] received;
								if (decoded.length < 4) {
									result = DecodeResult.LENGTH_INCORRECT;
								} else if (decoded[0] == -15) {
									byte[] subHead = new byte[3];
									System.arraycopy(decoded, 0, subHead, 0, 3);
									if (Checksum.calculate(subHead) == decoded[3]) {
	        							received = new byte[4];
	        							System.arraycopy(decoded, 0, received, 0, 4);
		        						result = DecodeResult.SUCCESS;
		        						decoded = received;
									} else {
	        							result = DecodeResult.CRC_ERROR;
									}
		        				} else {
		        					if (decoded.length < 5) {
		        						result = DecodeResult.LENGTH_INCORRECT;
		        					} else {
		        						int dataLen = (0xFF & decoded[2]) << 8 | 0xFF & decoded[3];
		        						if (decoded.length < dataLen + 5) {
		        							// command 81 with the high bit set in its sub command may carry one byte less
		        							if (decoded[0] == 81 && (decoded[1] & 0xFFFFFF80) != 0) {
		        								dataLen--;
		        								if (decoded.length >= dataLen + 5) {
			            							received = new byte[dataLen + 4];
			            							System.arraycopy(decoded, 0, received, 0, dataLen + 4);
			            							if (Checksum.calculate(received) == decoded[(dataLen + 4)]) {
			            								received = new byte[dataLen + 5];
			            								System.arraycopy(decoded, 0, received, 0, dataLen + 5);
		            									result = DecodeResult.SUCCESS;
		            									decoded = received;
			            							} else {
			            								result = DecodeResult.LENGTH_INCORRECT;
				        							}
		        								} else {
		        									result = DecodeResult.LENGTH_INCORRECT;
		        								}
		        							} else {
		        								result = DecodeResult.LENGTH_INCORRECT;
		        							}
		        						} else {
			        						received = new byte[dataLen + 4];
			        						System.arraycopy(decoded, 0, received, 0, dataLen + 4);
			        						if (Checksum.calculate(received) == decoded[(dataLen + 4)]) {
			        							received = new byte[dataLen + 5];
			        							System.arraycopy(decoded, 0, received, 0, dataLen + 5);
			        							result = DecodeResult.SUCCESS;
			        							decoded = received;
			        						} else {
			        							result = DecodeResult.CRC_ERROR;
			        						}
		        						}
		        					}
		        				}
		        				
		        				String msg = "in: " + HexPacketBuilder.bytesToHex(decoded);
		        				if (result != DecodeResult.SUCCESS) {
		        					if ((msg.substring(4).toLowerCase(Locale.ENGLISH).startsWith("4b0000fe")) || (msg.substring(4).toLowerCase(Locale.ENGLISH).startsWith("0212"))) {
		        						ackSeen = true;
		        					}
		        					if (result != DecodeResult.CRC_ERROR) {
		        						DecodeResult status = DecodeResult.SUCCESS;
		        					}
		        				}
		        				DebugLog.flush();
		        				EmvSwipeController.idle();
		        				if (result == DecodeResult.SUCCESS) {
		        					errorCount = 0;
		        					if (decoded[0] == -15) {
			        					recorder.controller.handleResponse(new CryptoPacket(decoded[1], decoded[2]));
			        				} else {
			        					try {
			        						int len = (decoded[2] & 0xFF) << 8 | decoded[3] & 0xFF;
			        						byte[] data = new byte[len];
			        						System.arraycopy(decoded, 4, data, 0, len);
			        						EmvSwipeController.handleOutgoingCommand(new ResponsePacket(decoded[0], decoded[1], data));
		        						} catch (Exception ignored) {

		        						}
									}
		        				} else {
									if (!AudioSettings.calibrating) {
										errorCount += 1;
										if (errorCount == 3) {
											recorder.controller.onError(EmvSwipeController2.ErrorCode.COMM_ERROR, "");
										}
									}
								}
							}
						}
					}
				}
			}
		});
		this.thread.start();
	}

	protected final void stop() {
		synchronized(LOCK) {
			this.running = false;
			if (this.thread != null) {
				try {
					this.thread.join();
				} catch (InterruptedException e) {
				}
			}
			if (this.record != null) {
				try {
					this.record.stop();
				} catch (Exception ignored) {
				}
				this.record.release();
				this.record = null;
			}
		}
	}

	private enum DecodeResult {
		SUCCESS,
		CRC_ERROR,
		LENGTH_INCORRECT;
	}
}
