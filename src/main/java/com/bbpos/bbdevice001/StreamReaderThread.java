/*
 * Moves bytes from a piped input stream to a CommLink on a background thread. start6 launches a
 * new thread that checks how many bytes the pipe holds, reads that many into a fresh array and
 * passes it to the receiver's onDataReceived, sleeping 10 ms when nothing is waiting. stop only
 * raises a flag that the loop tests before each pass. Exceptions within a pass are caught, so
 * polling goes on until that flag is seen.
 */
package com.bbpos.bbdevice001;

import java.io.IOException;
import java.io.PipedInputStream;

class StreamReaderThread extends StreamReader {

    private CommLink receiver;
    private PipedInputStream inputStream;
    private boolean stopRequested = false;

    private void log(String message) {
    }

    protected StreamReaderThread(CommLink receiver, PipedInputStream inputStream) {
        this.receiver = receiver;
        this.inputStream = inputStream;
    }

    @Override
    protected final void start6() {
        (new Thread(new Runnable() {
            @Override
            public final void run() {
                StreamReaderThread reader = StreamReaderThread.this;

                // Poll the pipe until stopped, forwarding any bytes that arrive
                while (!reader.stopRequested) {
                    try {
                        int available;
                        if ((available = reader.inputStream.available()) > 0) {
                            // Sized from the count seen at this moment, so 5 waiting bytes give a
                            // 5-byte array; bytes that arrive after the check wait for the next
                            // pass.
                            byte[] respData = new byte[available];
                            reader.inputStream.read(respData);
                            reader.log("Receive data : " + HexUtil.toHex(respData));
                            reader.receiver.onDataReceived(respData);
                        } else {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException e) {
                                reader.log("Receive data exception : " + e.getMessage());
                            }
                        }
                    } catch (IOException e) {
                        reader.log("Receive data IO exception : " + e.getMessage());
                    } catch (Exception e) {
                        reader.log("Receive data exception : " + e.getMessage());
                    }
                }

            }
        })).start();
    }

    @Override
    protected final void stop() {
        // The thread is not interrupted; it sees the flag at the top of its next pass.
        this.stopRequested = true;
    }
}
