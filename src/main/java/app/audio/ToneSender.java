package app.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.ArrayList;

class ToneSender {
    protected static final byte[] commandTag = new byte[]{100, 100, 105, 110, 103, 0};
    protected static final byte[] resetTag = new byte[]{0, 0, 0, 0};
    private final Object stateLock = new Object();
    private final Object queueLock = new Object();
    private DataFrame lastFrame;
    private Context context;
    private boolean alternate;
    private int retryCount;
    private AudioTrack track;
    private ArrayList pendingQueue = new ArrayList();
    private QueueWorker queueWorker;
    private boolean awaitingReply = false;
    private RetryTask retryTask;
    private EmvSwipeController controller;

    protected ToneSender(EmvSwipeController controller, Context context) {
        this.controller = controller;
        this.context = context;
        if (AudioConfig.streamMode && this.track != null) {
            try {
                this.track.stop();
                this.track.flush();
                this.track.release();
            } catch (Exception e) {
            }
        }

        if (AudioConfig.streamMode) {
            int bufferSize = AudioTrack.getMinBufferSize(44100, 12, 3);

            try {
                this.track = new AudioTrack(3, 44100, 12, 3, bufferSize, 1);
                this.track.setStereoVolume(1.0F, 1.0F);
                this.track.play();
            } catch (Exception e) {
            }
        }

    }

    protected final void startWorker() {
        this.stopWorker();
        this.queueWorker = new QueueWorker();
        this.queueWorker.start();
        if (AudioConfig.streamMode) {
            if (this.track != null) {
                try {
                    this.track.stop();
                    this.track.release();
                } catch (Exception e) {
                }
            }

            int bufferSize = AudioTrack.getMinBufferSize(44100, 12, 3);
            this.track = new AudioTrack(3, 44100, 12, 3, bufferSize, 1);
            this.track.setStereoVolume(1.0F, 1.0F);
            this.track.play();
        }

        if (this.lastFrame != null) {
            this.scheduleRetry(this.lastFrame);
        }

    }

    protected final void stopWorker() {
        if (this.queueWorker != null) {
            this.queueWorker.stopped = true;
            synchronized (this.queueLock) {
                this.queueLock.notify();
            }

            this.queueWorker = null;
        }

        this.clearFrame();
    }

    protected final void retry() {
        if (this.lastFrame != null) {
            if (this.retryTask != null) {
                this.retryTask.cancelled = true;
                this.retryTask = null;
            }

            DataFrame frame = this.lastFrame;
            this.clearFrame();
            if (this.retryCount >= 4) {
                this.controller.onError(ControllerTypes.ErrorCode.CRC_ERROR, "");
            } else {
                ++this.retryCount;
                synchronized (this.queueLock) {
                    this.pendingQueue.add(frame);
                    this.queueLock.notify();
                }
            }

        }
    }

    protected final void resetTrack() {
        if (this.track != null) {
            try {
                this.track.stop();
                this.track.release();
                this.track = null;
            } catch (Exception e) {
            }
        }

        if (AudioConfig.streamMode) {
            int bufferSize = AudioTrack.getMinBufferSize(44100, 12, 3);
            this.track = new AudioTrack(3, 44100, 12, 3, bufferSize, 1);
            this.track.setStereoVolume(1.0F, 1.0F);
            this.track.play();
        }

    }

    protected final boolean enqueue(Frame frame) {
        if (this.lastFrame != null && frame instanceof DataFrame) {
            return false;
        } else {
            if (frame instanceof DataFrame) {
                this.awaitingReply = false;
            }

            this.retryCount = 0;
            synchronized (this.queueLock) {
                this.pendingQueue.add(frame);
                this.queueLock.notify();
                return true;
            }
        }
    }

    protected final byte currentType() {
        return this.lastFrame != null ? this.lastFrame.getType() : -1;
    }

    protected final void clearFrame() {
        this.lastFrame = null;
        if (this.retryTask != null) {
            this.retryTask.cancelled = true;
            this.retryTask = null;
        }

    }

    protected final void handleAck(AckFrame ack) {
        if (this.lastFrame == null || ack.getType() != this.lastFrame.getType() && (ack.getType() != -122 || this.lastFrame.getType() != -121)) {
            if (ack.getSubtype() == -15) {
                this.clearFrame();
            }
        } else {
            this.clearFrame();
        }

    }

    private void scheduleRetry(DataFrame frame) {
        if (this.retryTask != null) {
            this.retryTask.cancelled = true;
            this.retryTask = null;
        }

        DataFrame retryFrame = (DataFrame) frame.copy();
        if (retryFrame.getType() != 80) {
            retryFrame.setSubtype((byte) 1);
        }

        this.retryTask = new RetryTask(retryFrame);
        this.retryTask.start();
    }

    protected final void toggleAlternate() {
        this.alternate = !this.alternate;
    }

    final class QueueWorker extends Thread {
        private ToneSender owner;
        private boolean stopped = false;

        QueueWorker() {
            super();
            this.owner = ToneSender.this;
        }

        @Override
        public final void run() {
            while (!this.stopped) {
                Frame frame;
                synchronized (this.owner.queueLock) {
                    while (!this.stopped && this.owner.pendingQueue.size() <= 0) {
                        try {
                            this.owner.queueLock.wait();
                        } catch (InterruptedException e) {
                        }
                    }

                    if (this.stopped) {
                        break;
                    }

                    frame = (Frame) this.owner.pendingQueue.remove(0);
                }
                if (this.owner.retryTask != null) {
                    this.owner.retryTask.cancelled = true;
                    this.owner.retryTask = null;
                }

                if (frame instanceof DataFrame) {
                    this.owner.lastFrame = (DataFrame) frame;
                }

                byte[] data = frame.getPayload();
                synchronized (this.owner.stateLock) {
                    AudioManager audio = (AudioManager) this.owner.context.getSystemService("audio");
                    int vol1 = audio.getStreamMaxVolume(3) - AudioConfig.volumeOffset;
                    if (this.owner.alternate) {
                        int vol2 = audio.getStreamMaxVolume(3);
                        vol1 = Math.min(vol2, vol1 + 4);
                    }

                    audio.setStreamVolume(3, vol1, 0);
                    if (audio.getStreamVolume(3) != vol1) {
                        this.owner.controller.onError(ControllerTypes.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
                        audio.setStreamVolume(3, vol1, 1);
                    }

                    if (!AudioConfig.streamMode) {
                        if (this.owner.track != null) {
                            try {
                                this.owner.track.stop();
                                this.owner.track.release();
                                this.owner.track = null;
                            } catch (Exception e) {
                            }
                        }

                        int bufferSize = Math.max(AudioTrack.getMinBufferSize(44100, 12, 3), data.length);
                        this.owner.track = new AudioTrack(3, 44100, 12, 3, bufferSize, 0);
                        this.owner.track.setStereoVolume(1.0F, 1.0F);
                        this.owner.track.write(data, 0, data.length);

                        try {
                            this.owner.track.play();
                        } catch (Exception e) {
                        }

                        // Wait for the written bytes to play out (88200 bytes per second).
                        try {
                            Thread.sleep((int) Math.ceil((double) data.length * 1000.0D / 88200.0D) + 30);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            this.owner.track.write(data, 0, data.length);
                        } catch (Exception e) {
                        }
                    }
                }

                DataFrame last = this.owner.lastFrame;
                if (last != null && last instanceof DataFrame) {
                    this.owner.scheduleRetry(last);
                }
            }

        }
    }

    final class RetryTask extends Thread {
        private boolean cancelled = false;
        private DataFrame frame;
        private ToneSender owner;

        RetryTask(DataFrame frame) {
            super();
            this.owner = ToneSender.this;
            this.frame = frame;
        }

        @Override
        public final void run() {
            long sleepTime = 1000L;
            if (this.frame.getData() != null && this.frame.getData().length > 200) {
                sleepTime = 1500L;
            }

            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!this.cancelled) {
                if (false) {
                    if (this.owner.retryCount > 0) {
                        Object waitLock = EmvSwipeController.waitLock;
                        synchronized (waitLock) {
                            waitLock.notify();
                        }
                    } else {
                        this.owner.toggleAlternate();
                        ++this.owner.retryCount;
                        this.owner.pendingQueue.add(this.frame);
                        synchronized (this.owner.queueLock) {
                            this.owner.queueLock.notify();
                        }
                        return;
                    }

                } else if (this.owner.retryCount < 4) {
                    this.owner.toggleAlternate();
                    ++this.owner.retryCount;
                    synchronized (this.owner.queueLock) {
                        this.owner.pendingQueue.add(this.frame);
                        this.owner.queueLock.notify();
                    }
                    return;

                } else {
                    if (EmvSwipeController.awaitingAck) {
                        this.owner.controller.onError(ControllerTypes.ErrorCode.CRC_ERROR, "");
                    } else if (this.frame.getType() == 126) {
                        this.owner.controller.onReturnCancelCheckCardResult(false);
                    } else {
                        boolean sendTimeout =
                                this.frame.getType() == 0x50; // 'P'
                        if (sendTimeout) {
                            Object waitLock = EmvSwipeController.waitLock;
                            synchronized (waitLock) {
                                waitLock.notify();
                            }
                        }
                        this.owner.controller.onError(ControllerTypes.ErrorCode.TIMEOUT, "");
                    }
                }
                this.owner.clearFrame();
            }

        }
    }
}
