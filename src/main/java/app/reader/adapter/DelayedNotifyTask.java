/*
 * Waits 100 ms, or less if interrupted, then calls sendEncryptedChunk(null) on the controller held
 * by the given OtaController.
 */
package app.reader.adapter;

final class DelayedNotifyTask implements Runnable {
    private OtaController otaController;

    DelayedNotifyTask(OtaController otaController) {
        this.otaController = otaController;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }
        this.otaController.controller.sendEncryptedChunk(null);
    }
}
