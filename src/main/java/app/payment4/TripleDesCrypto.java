/*
 * Block-cipher helpers over byte arrays and hex strings. encrypt chains 8-byte blocks by hand,
 * XORing each plaintext block with the previous ciphertext block starting from zeros, and decrypt
 * undoes that after a whole-buffer doFinal. The transformation and key algorithm names are
 * assembled from byte tables held in AudioListener, ReaderEvents and CipherConstants. Keys are
 * widened to 24 bytes by expandTo24, the hex wrappers convert through fromHex and toHex, and
 * failures come back as null.
 */
package app.payment4;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

abstract class TripleDesCrypto {

    protected final static byte[] keyMask = new byte[]{-10, 65, 95, 21};

    /**
     * Widens a key to 24 bytes: an 8-byte key K becomes K,K,K; a 16-byte key keeps bytes 0 to 15
     * and repeats bytes 0 to 7 as 16 to 23; a 24-byte key is copied as is.
     */
    private static byte[] expandTo24(final byte[] input) {
        final byte[] output = new byte[24];
        if (input.length == 8)
            for (int i = 0; i < 8; i++) {
                output[i] = input[i];
                output[i + 8] = input[i];
                output[i + 16] = input[i];
            }
        else if (input.length == 16)
            for (int i = 0; i < 8; i++) {
                output[i] = input[i];
                output[i + 8] = input[i + 8];
                output[i + 16] = input[i];
            }
        else if (input.length == 24) for (int i = 0; i < 24; i++) output[i] = input[i];
        return output;
    }

    private static byte[] encrypt(final byte[] data, final byte[] key) {
        // The 21-byte name is the three tables laid end to end, so their lengths must total at
        // most 21 or the last arraycopy throws.
        final byte[] algorithm = new byte[21];
        System.arraycopy(AudioListener.transformationPrefix, 0, algorithm, 0, AudioListener.transformationPrefix.length);
        System.arraycopy(ReaderEvents.transformationMiddle, 0, algorithm, AudioListener.transformationPrefix.length, ReaderEvents.transformationMiddle.length);
        System.arraycopy(CipherConstants.transformationSuffix, 0, algorithm, AudioListener.transformationPrefix.length + ReaderEvents.transformationMiddle.length, CipherConstants.transformationSuffix.length);

        final byte[] algorithmString = new byte[7];
        // The key algorithm name reuses the first six bytes of the same prefix table.
        System.arraycopy(AudioListener.transformationPrefix, 0, algorithmString, 0, algorithmString.length - 1);

        final String algorithmName = new String(algorithm);
        final SecretKeySpec keySpec = new SecretKeySpec(expandTo24(key), new String(algorithmString));

        try {
            final Cipher cipher = Cipher.getInstance(algorithmName);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);

            // Output length equals input length with no padding added, so data.length must be a
            // multiple of 8; encryptWithPadding guarantees that.
            final byte[] output = new byte[data.length];

            byte[] temp = new byte[8];
            // Starting zeros serve as the initial chain value for the first block.
            byte[] chain = new byte[8];

            // chain each 8-byte block with the previous ciphertext block, starting from zeros
            for (int index = 0; index < data.length; index += 8) {
                for (int i = 0; i < 8; i++) {
                    temp[i] = (byte) (data[index + i] ^ chain[i]);
                }
                // Each block is a separate doFinal call, and its eight output bytes become the
                // chain value for the next block.
                chain = cipher.doFinal(temp);
                for (int i = 0; i < 8; i++) {
                    output[index + i] = chain[i];
                }
            }

            return output;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static byte[] decrypt(final byte[] data, final byte[] key) {
        final byte[] algorithm = new byte[21];
        System.arraycopy(AudioListener.transformationPrefix, 0, algorithm, 0, AudioListener.transformationPrefix.length);
        System.arraycopy(ReaderEvents.transformationMiddle, 0, algorithm, AudioListener.transformationPrefix.length, ReaderEvents.transformationMiddle.length);
        System.arraycopy(CipherConstants.transformationSuffix, 0, algorithm, AudioListener.transformationPrefix.length + ReaderEvents.transformationMiddle.length, CipherConstants.transformationSuffix.length);

        final byte[] algorithmString = new byte[7];
        System.arraycopy(AudioListener.transformationPrefix, 0, algorithmString, 0, algorithmString.length - 1);

        final String algorithmName = new String(algorithm);
        final SecretKeySpec keySpec = new SecretKeySpec(expandTo24(key), new String(algorithmString));

        try {
            final Cipher cipher = Cipher.getInstance(algorithmName);
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            // Deciphers all blocks at once; every block after the first still needs the XOR with
            // the preceding ciphertext block.
            final byte[] result = cipher.doFinal(data);

            // undo the block chaining using the previous ciphertext block
            for (int i = 8; i < result.length; i++) {
                result[i] ^= data[i - 8];
            }

            return result;
        } catch (NoSuchPaddingException e) {

        } catch (NoSuchAlgorithmException e) {

        } catch (InvalidKeyException e) {

        } catch (BadPaddingException e) {

        } catch (IllegalBlockSizeException e) {

        }

        return null;
    }

    protected static String decryptHex(final String data, final String key) {
        return toHex(decrypt(fromHex(data), fromHex(key)));
    }

    protected static byte[] encryptWithPadding(final byte[] data, final byte[] key) {
        // Always pads 1 to 8 bytes, each holding the pad count: 13 bytes get three 3s to reach 16,
        // and 16 bytes get eight 8s to reach 24.
        final int padded = 8 - (data.length % 8);
        final byte[] copy = new byte[data.length + padded];

        System.arraycopy(data, 0, copy, 0, data.length);

        for (int i = 0; i < padded; i++) copy[copy.length - 1 - i] = (byte) padded;
        return encrypt(copy, key);
    }

    protected static String encryptHex(final String data, final String key) {
        // No padding is added, so the hex data must decode to a multiple of 8 bytes.
        return toHex(encrypt(fromHex(data), fromHex(key)));
    }

    protected static String expandKey(final String input) {
        final byte[] temp = fromHex(input);
        final byte[] output = new byte[16];
        // Only an 8-byte input fills the result: bytes 8 to 15 are the bitwise complements of
        // bytes 0 to 7, so 12 pairs with ED, giving 32 hex characters.
        if (temp.length == 8)
            for (int i = 0; i < 8; i++) {
                output[i] = temp[i];
                output[i + 8] = (byte) ~temp[i];
            }
        return toHex(output);
    }

    private static byte[] fromHex(String input) {
        final byte[] output = new byte[input.length() / 2];
        int index = 0;

        while (index < input.length()) {
            // The array index is evaluated before index += 2 runs, so "0AFF" fills output[0] =
            // 0x0A, then output[1] = -1; the input needs even length and hex digits only.
            output[index / 2] = (byte) Integer.parseInt(input.substring(index, index += 2), 16);
        }
        return output;
    }

    private static String toHex(final byte[] input) {
        String output = "";
        for (int i = 0; i < input.length; i++) {
            // The & 0xf removes the sign extension of negative bytes, so -1 becomes "ff"; every
            // byte yields two lowercase digits.
            output = output + Integer.toString((input[i] >> 4) & 0xf, 16) + Integer.toString(input[i]
                    & 0xf, 16);
        }
        return output;
    }
}
