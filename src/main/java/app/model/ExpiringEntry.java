/*
 * Immutable record holding a header, a primary and a secondary model, a count, a limit and an
 * expiry timestamp. It exposes the two models through Holder.
 */
package app.model;

public class ExpiringEntry implements Holder {
    public final long expiresAt;
    public final Header header;
    public final ReaderModel primary;
    public final SecondaryModel secondary;
    public final int count;
    public final int limit;

    public ExpiringEntry(long expiresAt, Header header,
                         ReaderModel primary, SecondaryModel secondary, int count, int limit) {
        this.expiresAt = expiresAt;
        this.header = header;
        this.primary = primary;
        this.secondary = secondary;
        this.count = count;
        this.limit = limit;
    }

    @Override
    public ReaderModel getPrimary() {
        return primary;
    }

    @Override
    public SecondaryModel getSecondary() {
        return secondary;
    }

    public Header getHeader() {
        return header;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    /**
     * The comparison is strict, so an entry with expiresAt 1000 is still live at time 1000 and
     * counts as expired from 1001 on.
     */
    public boolean isExpiredAt(final long time) {
        return expiresAt < time;
    }
}
