/*
 * Encodes a byte payload into an audio waveform and plays it through an Android AudioTrack. Each
 * onData call works on its own thread. It sizes the preamble and postamble, encodes the payload
 * and tells the CommLink how long playback takes. Then, under one class-wide lock, it sets the
 * music stream volume, replaces the previous track, plays the new one and sleeps for that time, so
 * sends play one after another.
 */
package com.bbpos.bbdevice001;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import app.reader.adapter.AudioEncoder;

class AudioTrackSender extends AudioSink {
    /**
     * Static, so every instance shares it and only one playback setup or wait runs at a time.
     */
    private static final Object SYNC_LOCK = new Object();
    private AudioTrack track;
    private boolean boostVolume;
    private BBDeviceController listener;
    private CommLink source;

    @Override
    protected final void onData(final byte[] audioData) {
        final AudioTrackSender sender = this;
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                int preambleLength = AudioConfig.preambleLength;
                int postambleLength = AudioConfig.postambleLength;
                if(CommandQueue.isWaiting || CommLink.longPreamble) {
                    preambleLength *= 2;
                }

                double frequency = 3000.0D;
                if(sender.source.useOutputFrequency) {
                    frequency = AudioConfig.outputFrequency;
                }

                // stretch preamble and postamble for the 11025 Hz output
                if(frequency == 11025.0D) {
                    double scaledPreamble = (double)preambleLength;
                    Double.isNaN(scaledPreamble);
                    // Example: a preamble of 10 becomes ceil(36.75) = 37.
                    preambleLength = (int)Math.ceil(scaledPreamble * 3.675D);
                    double scaledPostamble = (double)postambleLength;
                    Double.isNaN(scaledPostamble);
                    postambleLength = (int)Math.ceil(scaledPostamble * 3.675D);
                }

                byte[] wave;
                // The window matches 3000 Hz, which is also the default when useOutputFrequency is
                // false, and selects the low-frequency option.
                if(frequency > 2999.0D && frequency < 3001.0D) {
                    wave = AudioEncoder.encodeSamples(audioData, frequency, false, preambleLength, postambleLength, AudioConfig.lowFrequencyOption);
                } else {
                    wave = AudioEncoder.encodeSamples(audioData, frequency, false, preambleLength, postambleLength, AudioConfig.defaultOption);
                }

                // playback time in ms of 8-bit stereo at 44100 Hz, plus a margin
                double waveLength = (double)wave.length;
                Double.isNaN(waveLength);
                // Example: a 44100-byte wave gives 500 ms, then 530 with the margin.
                int duration = (int)Math.ceil(waveLength * 1000.0D / 88200.0D);
                duration += 30;
                sender.source.setSendDuration(duration);
                synchronized(AudioTrackSender.SYNC_LOCK) {
                    AudioManager audioManager = (AudioManager)sender.listener.getContext().getSystemService(Context.AUDIO_SERVICE);
                    // 12 is AudioFormat.CHANNEL_OUT_STEREO; stream 3 below is
                    // AudioManager.STREAM_MUSIC.
                    int channelConfig = 12;
                    int volume = audioManager.getStreamMaxVolume(3) - AudioConfig.volumeOffset;
                    if(sender.boostVolume) {
                        int maxVolume = audioManager.getStreamMaxVolume(3);
                        // Boost adds up to 4 steps without passing the maximum: max 15 and offset
                        // 3 give 12, then 12 + min(3, 4) = 15.
                        volume += Math.min(maxVolume - volume, 4);
                    }

                    audioManager.setStreamVolume(3, volume, 0);
                    // If the system kept another volume, report it and retry with flag 1,
                    // FLAG_SHOW_UI.
                    if(audioManager.getStreamVolume(3) != volume) {
                        sender.listener.reportError(BBDeviceController.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
                        audioManager.setStreamVolume(3, volume, 1);
                    }

                    if(sender.track != null) {
                        try {
                            sender.track.stop();
                            sender.track.release();
                            sender.track = null;
                        } catch (Exception exception) {
                            ;
                        }
                    }

                    int bufferSize = Math.max(AudioTrack.getMinBufferSize('\uac44', channelConfig, 3), wave.length);
                    sender.track = new AudioTrack(3, '\uac44', channelConfig, 3, bufferSize, 0);
                    sender.track.setStereoVolume(1.0F, 1.0F);
                    sender.track.write(wave, 0, wave.length);

                    try {
                        sender.track.play();
                    } catch (Exception exception) {
                        ;
                    }

                    try {
                        // The sleep stays inside SYNC_LOCK, so the next send cannot replace this
                        // track before its play time ends.
                        Thread.sleep((long)duration);
                    } catch (InterruptedException exception) {
                        exception.printStackTrace();
                    }

                }
            }
        })).start();
    }

    protected final void toggleBoost() {
        // Flips the flag that a send reads when it reaches its volume step.
        this.boostVolume = this.boostVolume ^ true;
    }

    protected AudioTrackSender(BBDeviceController controller, CommLink source) {
        this.listener = controller;
        this.source = source;
    }

    @Override
    protected final void onStart() {
        // Stops and releases any current track without taking SYNC_LOCK.
        if(this.track != null) {
            try {
                this.track.stop();
                this.track.release();
                this.track = null;
            } catch (Exception exception) {
                ;
            }
        }

    }
}
