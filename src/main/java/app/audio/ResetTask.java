/*
 * When waitForDeviceReady returns true, queues a 0x04 command packet carrying the current
 * transaction data, then clears the amounts, currency code and session state; otherwise it does
 * nothing.
 */
package app.audio;

final class ResetTask implements Runnable {
	private EmvSwipeController device;

	ResetTask(EmvSwipeController controller) {
		device = controller;
	}

	public final void run() {
		if (!device.waitForDeviceReady()) {
		} else {
			EmvSwipeController.enqueuePacket(
					new CommandPacket((byte) 0x04, EmvSwipeController.buildTransactionData()));

			EmvSwipeController.transactionAmount = "0";
			EmvSwipeController.cashbackAmount = "0";
			EmvSwipeController.resetSession(null);
			EmvSwipeController.currencyCode = "";
			EmvSwipeController.setSessionActive(false);
		}
	}
}
