package messaging;

/**
 * Handler that HandlerRegistry keeps per message type; the registry calls no member on it.
 */
public interface MessageHandler {
}
