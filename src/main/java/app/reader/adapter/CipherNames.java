package app.reader.adapter;

/**
 * Holds the leading fragment of the cipher name CryptoUtil assembles; the fragment itself is not
 * in the project (see README, hidden strings), so it is left unset.
 */
abstract class CipherNames {
    protected static byte[] PREFIX;
}
