/*
 * Polls an InputStream on a background thread and hands each chunk of bytes to a CommLink through
 * onDataReceived until stop is called. start6 launches the loop, and stop sets a flag that the
 * loop checks once per pass.
 */
package com.bbpos.bbdevice001;

import java.io.IOException;
import java.io.InputStream;

class InputStreamReader extends StreamReader {
    private boolean stopped = false;
    private CommLink consumer;
    private InputStream stream;

    protected InputStreamReader(CommLink consumer, InputStream stream) {
        this.consumer = consumer;
        this.stream = stream;
    }

    @Override
    protected final void start6() {
        final InputStreamReader reader = this;
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                while(!reader.stopped) {
                    try {
                        // Reads only what available() reports, so the read does not wait for bytes
                        // that have not arrived; chunk sizes therefore depend on timing.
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
                        // An IOException gets the same 10 ms pause as an empty stream, and the
                        // loop keeps going until stopped.
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        }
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
