/*
 * Forwards bytes from an input stream to a CommLink on a background thread. start() launches a
 * thread that asks available() for the count of waiting bytes and reads that many. It trims the
 * buffer to the count actually read and hands it to onBytesReceived. When nothing is waiting, it
 * sleeps 10 ms. stop() only sets a flag, which the loop checks before its first pass and after
 * each pass.
 */
package com.bbpos.comm;

import java.io.IOException;
import java.io.InputStream;

final class InputStreamPump extends ReaderBase {
    private CommLink sink;
    private InputStream stream;
    private boolean stopped = false;

    protected InputStreamPump(CommLink commLink, InputStream inputStream) {
        this.sink = commLink;
        this.stream = inputStream;
    }

    @Override
    protected final void start() {
        final InputStreamPump pump = this;
        // Polls the stream and forwards whatever is available until stopped.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // Because the flag is checked only between passes, stop() takes effect after the
                // current read or sleep finishes.
                boolean z = pump.stopped;
                while (!z) {
                    // An IOException ends only the current pass, and polling resumes after 10 ms
                    // until stop().
                    try {
                        int available = pump.stream.available();
                        if (available > 0) {
                            byte[] bArr = new byte[available];
                            int read = pump.stream.read(bArr);
                            // read may return fewer bytes than available() reported, so the copy
                            // forwards exactly the bytes read. For example, 8 available and 5 read
                            // sends a 5-byte array.
                            byte[] bArr2 = new byte[read];
                            System.arraycopy(bArr, 0, bArr2, 0, read);
                            pump.sink.onBytesReceived(bArr2);
                        } else {
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e2) {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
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
