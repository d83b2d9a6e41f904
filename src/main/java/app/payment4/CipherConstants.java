package app.payment4;

/**
 * Holds the trailing fragment of the cipher name TripleDesCrypto assembles; the fragment itself is
 * not in the project (see README, hidden strings), so it is left unset.
 */
abstract class CipherConstants {
    protected static byte[] transformationSuffix;
}
