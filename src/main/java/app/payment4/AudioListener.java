package app.payment4;

/**
 * Holds the leading fragment of the cipher name TripleDesCrypto assembles (its first six bytes
 * also name the key algorithm); the fragment itself is not in the project (see README, hidden
 * strings), so it is left unset.
 */
abstract class AudioListener {
    protected static byte[] transformationPrefix;
}
