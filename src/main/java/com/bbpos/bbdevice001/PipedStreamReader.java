/*
 * Same polling loop as InputStreamReader, but over a PipedInputStream: start6 starts a thread that
 * forwards whatever bytes are available to the CommLink and pauses 10 ms when none are, and stop
 * ends it at the next check.
 */
package com.bbpos.bbdevice001;

import java.io.IOException;
import java.io.PipedInputStream;

final class PipedStreamReader extends StreamReader {
    private boolean stopped = false;
    private CommLink consumer;
    private PipedInputStream stream;

    protected PipedStreamReader(CommLink consumer, PipedInputStream stream) {
        this.consumer = consumer;
        this.stream = stream;
    }

    @Override
    protected final void start6() {
        final PipedStreamReader reader = this;
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                while(!reader.stopped) {
                    try {
                        int available = reader.stream.available();
                        if(available > 0) {
                            byte[] data = new byte[available];
                            reader.stream.read(data);
                            reader.consumer.onDataReceived(data);
                        } else {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (IOException e) {
                        // Unlike the empty-stream case, an IOException leads straight into the
                        // next pass with no pause, so a stream that keeps failing is polled
                        // without delay.
                        ;
                    }
                }

            }
        })).start();
    }

    @Override
    protected final void stop() {
        this.stopped = true;
    }
}
