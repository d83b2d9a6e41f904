package app.model;

/**
 * Read access to a primary reader model and a secondary model, which ExpiringEntry implements.
 */
public interface Holder {
    ReaderModel getPrimary();
    SecondaryModel getSecondary();
}
