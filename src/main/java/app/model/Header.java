package app.model;

/**
 * Header an ExpiringEntry carries; its readers call no member on it.
 */
public class Header {
}
