/*
 * Forwards bytes from a piped input stream to a CommLink on a background thread. start() polls
 * available(), reads into an array of that size and hands the whole array to onBytesReceived. It
 * sleeps 10 ms when the pipe is empty. stop() sets a flag that the loop checks after each pass.
 */
package com.bbpos.comm;

import java.io.IOException;
import java.io.PipedInputStream;

final class PipedStreamPump extends ReaderBase {
    private CommLink sink;
    private PipedInputStream pipe;
    private boolean stopped = false;

    protected PipedStreamPump(CommLink commLink, PipedInputStream pipedInputStream) {
        this.sink = commLink;
        this.pipe = pipedInputStream;
    }

    @Override
    protected final void start() {
        final PipedStreamPump pump = this;
        // Polls the pipe and forwards whatever is available until stopped.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean z = pump.stopped;
                while (!z) {
                    // When an IOException occurs, the pass ends without any sleep, so the next
                    // available() call follows at once.
                    try {
                        int available = pump.pipe.available();
                        if (available > 0) {
                            byte[] bArr = new byte[available];
                            // The array is sized from available() and forwarded whole, without
                            // using the count that read returns.
                            pump.pipe.read(bArr);
                            pump.sink.onBytesReceived(bArr);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e2) {
                    }
                    z = pump.stopped;
                }
            }
        }).start();
    }

    @Override
    protected final void stop() {
        this.stopped = true;
    }
}
