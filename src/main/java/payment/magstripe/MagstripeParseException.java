package payment.magstripe;

/**
 * Track data that MagstripeParser cannot read.
 */
public class MagstripeParseException extends RuntimeException {

  public MagstripeParseException(String message) {
    super(message);
  }
}
