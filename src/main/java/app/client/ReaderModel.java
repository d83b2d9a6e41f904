package app.client;

/**
 * The values DataCreator reads from a parcel: an enabled flag and two timeouts.
 */
public final class ReaderModel {
    public final boolean enabled;
    public final long timeoutD;
    public final long timeoutL;

    public ReaderModel(boolean enabled, long timeoutD, long timeoutL) {
        this.enabled = enabled;
        this.timeoutD = timeoutD;
        this.timeoutL = timeoutL;
    }
}
