/*
 * Waits 100 ms on its own thread, then calls sendEncryptedChunk(null); an interruption only ends
 * the wait early.
 */
package app.audio;

final class DelayedCallbackTask implements Runnable {
	private ProtocolConstants protocol;

	DelayedCallbackTask(ProtocolConstants p) {
		protocol = p;
	}

	public final void run() {
		try {
			Thread.sleep(100L);
		} catch (InterruptedException e) { }
		protocol.controller.sendEncryptedChunk(null);
	}
}
