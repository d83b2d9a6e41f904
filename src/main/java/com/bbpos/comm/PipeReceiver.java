/*
 * Polls a PipedInputStream on its own thread and hands each batch of available bytes to a CommLink
 * sink until stop is called.
 */
package com.bbpos.comm;

import java.io.IOException;
import java.io.PipedInputStream;

class PipeReceiver extends ReaderBase {
	private CommLink sink;
	private PipedInputStream input;

	protected PipeReceiver(CommLink sink, PipedInputStream input) {
		this.sink = sink;
		this.input = input;
	}

	/**
	 * Checked by the polling loop on each pass. Once stop sets it, the loop exits after its
	 * current iteration, and the stream is left open.
	 */
	private boolean stopRequested = false;

	// Debug output is disabled; messages are discarded.
	private void log(String message) {
	}

	@Override
	protected final void start() {
		final PipeReceiver owner = this;
		Thread receiverThread = new Thread(new Runnable() {
			@Override
			public final void run() {
				while (!owner.stopRequested) {
					try {
						// Sizes each read to what available() reports. When nothing is pending,
						// the loop sleeps 10 ms before polling again.
						int count = owner.input.available();
						if (count > 0) {
							byte[] b = new byte[count];
							owner.input.read(b);
							owner.log("Receive data : " + ByteUtils.toHexString(b));
							owner.sink.handleBytes(b);
						} else {
							try {
								Thread.sleep(10);
							} catch (InterruptedException e) {
								owner.log("Receive data exception : "
										+ e.getMessage());
							}
						}
					} catch (IOException e) {
						// Exceptions only reach the no-op log, so the loop keeps polling after an
						// error.
						owner.log("Receive data IO exception : "
								+ e.getMessage());
					} catch (Exception e) {
						owner.log("Receive data exception : "
								+ e.getMessage());
					}
				}
			}
		});
		receiverThread.start();
	}

	@Override
	protected final void stop() {
		this.stopRequested = true;
	}
}
