/*
 * Plays encoded bytes as an audio tone. A background thread works out the preamble and postamble
 * lengths and the sample rate, then renders the bytes with WaveformGenerator and reports the
 * expected duration to the CommLink. It then sets the music-stream volume, replaces the AudioTrack
 * and plays the buffer. A static lock plus a sleep for the tone's length keep tones from
 * overlapping across instances.
 */
package com.bbpos.comm;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class ToneSender extends OutputWriter {
	private boolean volumeBoost;
	private ReaderController device;
	private CommLink transmitter;
	private AudioTrack audioTrack;
	private static final Object outputLock = new Object();
	
	@Override
	protected final void send(final byte[] data) {
		// send returns at once; all the work runs on a new thread.
		final ToneSender sender = this;
		new Thread(new Runnable() {
			
			@Override
			public final void run() {
				int zeroLeadingTimeMS = AudioConfig.preambleLength;
				int zeroTrailingTimeMS = AudioConfig.postambleLength;
				// A longer leading silence is used while the controller is busy or when a double
				// preamble is requested.
				if(CommController.busy || CommLink.doublePreamble){
					zeroLeadingTimeMS *= 2;
				}
				double currentSampleRate = sender.transmitter.useOutputFrequency ? AudioConfig.outputFrequency : 3000.0;
				
				// At 11025 the lead and trail times are scaled by 3.675, so 10 ms becomes
				// ceil(36.75) = 37.
				if(currentSampleRate == 11025) {
					// 44100 / 12000
					zeroLeadingTimeMS = (int)Math.ceil(zeroLeadingTimeMS * 3.675);
					zeroTrailingTimeMS = (int)Math.ceil(zeroTrailingTimeMS * 3.675);
				}

				byte[] toneBuffer;
				if(currentSampleRate > 2999 && currentSampleRate < 3001)
					toneBuffer = WaveformGenerator.generate(data, currentSampleRate, false, zeroLeadingTimeMS, zeroTrailingTimeMS, AudioConfig.lowFrequencyWaveSetting);
				else 
					toneBuffer = WaveformGenerator.generate(data, currentSampleRate, false, zeroLeadingTimeMS, zeroTrailingTimeMS, AudioConfig.waveSetting);
				
				// 44100 Hz stereo 8-bit audio is 88200 bytes per second, so 17640 bytes gives 200
				// ms, plus a 30 ms margin, for 230 ms.
				int toneDurationMS = (int)(Math.ceil(toneBuffer.length * 1000.0 / 88200.0)) + 30;
				
				sender.transmitter.setTransmitDuration(toneDurationMS);

				// The lock is static and is held through the sleep below, so a second send waits
				// until the current tone has finished.
				synchronized (outputLock) {
					// adjust stream volume
					AudioManager audioManager = (AudioManager) sender.device.getContext().getSystemService(
							Context.AUDIO_SERVICE);
					int volume = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
							- AudioConfig.volumeOffset;
					// The boost adds 4 steps, capped at the stream maximum.
					if (sender.volumeBoost) {
						volume = Math.min(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), volume + 4);
					}
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					
					// If the device did not accept the volume, an error is reported and the volume
					// is set again with the volume UI shown.
					if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
						sender.device.onError(ReaderController.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
						audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,	AudioManager.FLAG_SHOW_UI);
					}
					
					// prepare audio track
					if (sender.audioTrack != null) {
						// release first
						try {
							sender.audioTrack.stop();
							sender.audioTrack.release();
							sender.audioTrack = null;
						} catch (Exception e) {
						}
					}
					int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
					// MODE_STATIC needs the whole tone to fit in the track buffer, hence the
					// larger of the two sizes.
					bufferSize = Math.max(bufferSize, toneBuffer.length);
					sender.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
							AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, bufferSize,
							AudioTrack.MODE_STATIC);
					sender.audioTrack.setStereoVolume(1.0F, 1.0F);

					sender.audioTrack.write(toneBuffer, 0, toneBuffer.length);
					try {
						sender.audioTrack.play();
					} catch (Exception e) {
					}

					// wait for tone to finish
					try {
						// Sleeping for the computed duration keeps the lock held while the tone
						// plays.
						Thread.sleep(toneDurationMS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();	
	}
	
	/**
	 * Takes effect on the next send.
	 */
	protected final void toggleVolumeBoost() {
		volumeBoost = !volumeBoost;
	}
	
	protected ToneSender(ReaderController device, CommLink transmitter) {
		this.device = device;
		this.transmitter = transmitter;
	}
	
	@Override
	protected final void reset() {
		// Stops and frees the current track so the next send creates a fresh one.
		if (audioTrack != null) {
			// release first
			try {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
			} catch (Exception e) {
			}
		}
	}
}
