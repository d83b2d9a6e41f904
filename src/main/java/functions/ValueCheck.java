package functions;

/**
 * The check ValueUtils keeps as its default; its callers call no method on it.
 */
public interface ValueCheck {
}
