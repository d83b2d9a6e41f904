package app.model;

/**
 * Primary model a Holder exposes; its readers call no member on it.
 */
public class ReaderModel {
}
