package app.model;

/**
 * Secondary model a Holder exposes; its readers call no member on it.
 */
public class SecondaryModel {
}
