package app.reader.adapter;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;

/**
 * 命令发送类
 */
class PacketSender {
	protected static final byte[] TONE_KEY = new byte[] { -60, 75, -122, 110 };
	protected static final byte[] TONE_DATA = new byte[] { 100, 100, 105, 110, 103, 0 };

	private ArrayList queue;
	private final Object queueLock = new Object();
	private final Object audioLock = new Object();

	private EmvSwipeController controller;
	private AudioTrack audioTrack;
	private Context context;
	private SendLoop sendLoop;
	private TimeoutWatcher timeoutWatcher;
	private int retryCount;
	private ResponsePacket lastCommand;
	private boolean nakReceived = false;
	private boolean volumeBoost;

	class TimeoutWatcher extends Thread {
		private PacketSender sender;
		private boolean stopped = false;
		private ResponsePacket packet;

		TimeoutWatcher(ResponsePacket packet) {
			this.sender = PacketSender.this;
			this.packet = packet;
		}

		public void run() {
			long delayMs = 1000;
			if (AudioSettings.calibrating) {
				delayMs = 2000;
			} else if (packet.getData() != null && packet.getData().length > 200) {
				delayMs = 1500;
			}

            try {
                Thread.sleep(delayMs);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

			if (stopped) {
				return;
			}

			if (sender.nakReceived) {
				if (sender.retryCount <= 0) {
					toggleVolumeBoost();
					sender.retryCount++;

					synchronized(sender.queueLock) {
						sender.queue.add(packet);
						sender.queueLock.notify();
					}
					return;
				}

				synchronized(EmvSwipeController.responseLock) {
					EmvSwipeController.responseLock.notifyAll();
				}
			} else {
				if (AudioSettings.calibrating) {
					sender.clearCommand();

					synchronized(EmvSwipeController.responseLock) {
						EmvSwipeController.responseLock.notifyAll();
					}

					AudioSettings.setCalibrating(false);
					return;
				} else {
					if (sender.retryCount < 4) {
						toggleVolumeBoost();
						sender.retryCount++;
						synchronized(sender.queueLock) {
							sender.queue.add(packet);
							sender.queueLock.notify();
						}
						return;
					}

					if (EmvSwipeController.commandPending) {
						PacketSender.this.controller.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
					} else if (packet.getCommand() == 126) {
						PacketSender.this.controller.onReturnCancelCheckCardResult(false);
					} else {
						if (packet.getCommand() == 80) {
							synchronized(EmvSwipeController.responseLock) {
								EmvSwipeController.responseLock.notifyAll();
							}
						}
						PacketSender.this.controller.onError(EmvSwipeController2.ErrorCode.TIMEOUT, "");
					}
				}
			}

			sender.clearCommand();
		}
	}

	private void sendCommand(ResponsePacket packet) {
		stopTimeoutWatcher();

		ResponsePacket copy = (ResponsePacket)packet.copy();
		if (copy.getCommand() != 80) {
			copy.setSubCommand((byte)1);
		}

		timeoutWatcher = new TimeoutWatcher(copy);
		timeoutWatcher.start();
	}

	class SendLoop extends Thread {
		private PacketSender sender;
		private boolean stopped = false;

		SendLoop() {
			this.sender = PacketSender.this;
		}

		public void run() {
			while (!stopped) {
				synchronized(sender.queueLock) {
					while ((!stopped) && (sender.queue.size() <= 0)) {
						try {
							sender.queueLock.wait();
						} catch (InterruptedException e) {
						}
					}
				}

				if (stopped) {
					break;
				}

				Packet packet;
				synchronized(sender.queueLock) {
					packet = (Packet)sender.queue.remove(0);
				}

				stopTimeoutWatcher();

				if ((packet instanceof ResponsePacket)) {
					sender.lastCommand = ((ResponsePacket) packet);
				}
				byte[] data = packet.toBytes();
				synchronized(sender.audioLock) {
					AudioManager audioManager = (AudioManager) sender.context.getSystemService(Context.AUDIO_SERVICE);
					int baseVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioSettings.volumeOffset;
					int calculatedVolume = baseVolume;
					if (sender.volumeBoost) {
						calculatedVolume = Math.min(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
								calculatedVolume + 4);
					}
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, calculatedVolume, 0);
					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != calculatedVolume) {
						sender.controller.onError(EmvSwipeController2.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, calculatedVolume, 1);
					}

					if (!AudioSettings.streamingOutput) {
						if (sender.audioTrack != null) {
							try {
								sender.audioTrack.stop();
								sender.audioTrack.release();
								sender.audioTrack = null;
							} catch (Exception e) {
							}
						}

						int minSize = Math.max(AudioTrack.getMinBufferSize(
								AudioEncoder.RATE,
								AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_8BIT),
								data.length);
						sender.audioTrack = new AudioTrack(
								AudioManager.STREAM_MUSIC,
								AudioEncoder.RATE,
								AudioFormat.CHANNEL_OUT_STEREO,
								AudioFormat.ENCODING_PCM_8BIT,
								minSize,
								AudioTrack.MODE_STATIC);
						sender.audioTrack.setStereoVolume(1.0F, 1.0F);

						sender.audioTrack.write(data, 0, data.length);
						try {
							sender.audioTrack.play();
						} catch (Exception e) {
						}

						try {
							int duration = (int)Math.ceil(data.length * 1000.0D / 88200.0D);
							Thread.sleep(duration + 30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						try {
							sender.audioTrack.write(data, 0, data.length);
						} catch (Exception e) {
						}
					}
				}

				if ((sender.lastCommand != null) && ((sender.lastCommand instanceof ResponsePacket))) {
					sender.sendCommand(sender.lastCommand);
				}
			}
		}
	}

	protected PacketSender(EmvSwipeController controller, Context context) {
		this.queue = new ArrayList();

		this.controller = controller;
		this.context = context;

		if (AudioSettings.streamingOutput) {
			if (this.audioTrack != null) {
				try {
					this.audioTrack.stop();
					this.audioTrack.flush();
					this.audioTrack.release();
				} catch (Exception e) {
				}
			}

			int minSize = AudioTrack.getMinBufferSize(
					AudioEncoder.RATE,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT);
			try {
				this.audioTrack = new AudioTrack(
						AudioManager.STREAM_MUSIC,
						AudioEncoder.RATE,
						AudioFormat.CHANNEL_OUT_STEREO,
						AudioFormat.ENCODING_PCM_8BIT,
						minSize,
						AudioTrack.MODE_STREAM);
				this.audioTrack.setStereoVolume(1.0F, 1.0F);
				this.audioTrack.play();
			} catch (Exception ignored) {
			}
		}
	}

	protected final void resetAudioTrack() {
		if (this.audioTrack != null) {
			try {
				this.audioTrack.stop();
				this.audioTrack.release();
				this.audioTrack = null;
			} catch (Exception ignored) {
			}
		}

		if (AudioSettings.streamingOutput) {
			int minSize = AudioTrack.getMinBufferSize(
					AudioEncoder.RATE,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT);
			this.audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					AudioEncoder.RATE,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT,
					minSize,
					AudioTrack.MODE_STREAM);
			this.audioTrack.setStereoVolume(1.0F, 1.0F);
			this.audioTrack.play();
		}
	}

	protected final void checkResponse(CryptoPacket packet) {
		if ((this.lastCommand == null) ||
				(
						(packet.getCommand() != this.lastCommand.getCommand()) &&
								(
										(packet.getCommand() != -122) ||
												(this.lastCommand.getCommand() != -121)
								)
				)
				) {
			if (packet.getSubCommand() != -15) {
				return;
			}
		}

		clearCommand();
	}

	protected final boolean enqueue(Packet packet) {
		if ((this.lastCommand != null) && ((packet instanceof ResponsePacket))) {
			return false;
		}
		if ((packet instanceof ResponsePacket)) {
			this.nakReceived = false;
		}
		this.retryCount = 0;
		synchronized(this.queueLock) {
			this.queue.add(packet);
			this.queueLock.notify();
		}
		return true;
	}

	protected final byte getLastCommandType() {
		if (this.lastCommand != null) {
			return this.lastCommand.getCommand();
		}
		return -1;
	}

	protected final void clearCommand() {
		this.lastCommand = null;
		stopTimeoutWatcher();
	}

	protected final void retryLastCommand() {
		if (this.lastCommand == null) {
			return;
		}
		stopTimeoutWatcher();
		ResponsePacket lastCommand1 = this.lastCommand;
		clearCommand();
		
		if (this.nakReceived) {
			if (this.retryCount > 0) {
				synchronized(EmvSwipeController.responseLock) {
					EmvSwipeController.responseLock.notifyAll();
				}
			} else {
				this.retryCount += 1;
				synchronized(this.queueLock) {
					this.queue.add(lastCommand1);
					this.queueLock.notify();
				}
			}
		} else if (this.retryCount < 4) {
			this.retryCount += 1;
			synchronized(this.queueLock) {
				this.queue.add(lastCommand1);
				this.queueLock.notify();
			}
		} else {
			this.controller.onError(EmvSwipeController2.ErrorCode.CRC_ERROR, "");
		}
	}
	
	protected final void restartSending() {
		stopSendLoop();
		this.sendLoop = new SendLoop();
		this.sendLoop.start();
		if (AudioSettings.streamingOutput) {
			if (this.audioTrack != null) {
				try {
					this.audioTrack.stop();
					this.audioTrack.release();
				} catch (Exception ignored) {
				}
			}
			int minSize = AudioTrack.getMinBufferSize(
					AudioEncoder.RATE,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT);
			this.audioTrack = new AudioTrack(
					AudioManager.STREAM_MUSIC,
					AudioEncoder.RATE,
					AudioFormat.CHANNEL_OUT_STEREO,
					AudioFormat.ENCODING_PCM_8BIT,
					minSize,
					AudioTrack.MODE_STREAM);
			this.audioTrack.setStereoVolume(1.0F, 1.0F);
			this.audioTrack.play();
		}
		if (this.lastCommand != null) {
			sendCommand(this.lastCommand);
		}
	}
	
	protected final void stopSendLoop() {
		if (this.sendLoop != null) {
			this.sendLoop.stopped = true;
			synchronized(this.queueLock) {
				this.queueLock.notify();
			}
			this.sendLoop = null;
		}
		clearCommand();
	}
	
	private void stopTimeoutWatcher() {
		if (this.timeoutWatcher != null) {
			this.timeoutWatcher.stopped = true;
			this.timeoutWatcher = null;
		}
	}

	protected final void toggleVolumeBoost() {
		this.volumeBoost = (!this.volumeBoost);
	}
}
