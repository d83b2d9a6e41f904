/*
 * Triple-DES helpers built on a single-block ECB cipher: CBC-style MAC generation from a zero
 * starting block, matching CBC-style decryption, key expansion to 24 bytes, and derivation of a
 * 16-byte key from an 8-byte one. The hex entry points convert through hexToBytes and toHexString
 * around the byte routines. Every cipher routine first passes its key through expandKey. Cipher
 * failures come back as null rather than as exceptions.
 */
package com.bbpos.bbdevice001;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

abstract class TripleDesUtil
{

    /**
     * No padding is added here, so dataHex must describe a whole number of 8-byte blocks; the
     * result is the hex of every ciphertext block.
     */
    protected static String computeMac(String dataHex, String keyHex)
    {
    	return toHexString(cbcMacEncrypt(hexToBytes(dataHex), hexToBytes(keyHex)));
    }

    private static byte[] expandKey(byte [] key)
    {
        // An 8-byte key K becomes K|K|K, and a 16-byte key K1|K2 becomes K1|K2|K1. A 24-byte key
        // is copied as it is.
        byte[] expandedKeyBytes = new byte[24];
        if (key.length == 8)
        {
            for (int i = 0; i < 8; i++)
            {
                expandedKeyBytes[i] = key[i];
                expandedKeyBytes[i + 8] = key[i];
                expandedKeyBytes[i + 16] = key[i];
            }
        }
        else if (key.length == 16)
        {
            for (int i = 0; i < 8; i++)
            {
                expandedKeyBytes[i] = key[i];
                expandedKeyBytes[i + 8] = key[i + 8];
                expandedKeyBytes[i + 16] = key[i];
            }
        }
        else if (key.length == 24)
        {
            for (int i = 0; i < 24; i++)
            {
                expandedKeyBytes[i] = key[i];
            }
        }
        return expandedKeyBytes;
    }
    
    protected static byte[] computePaddedMac(byte[] data, byte[] keyBytes)
    {
        int length = data.length;
    	// This always adds 1 to 8 bytes, and each one holds the pad count. For example, 13 bytes
    	// gain three 0x03 bytes and become 16, while 16 bytes gain eight 0x08 bytes and become 24.
    	int paddedLength = 8 - (length % 8);
        byte[] paddedData = new byte[length + paddedLength];
        System.arraycopy(data, 0, paddedData, 0, data.length);
        for (int i = 0; i < paddedLength; i++)
        {
        	paddedData[paddedData.length - 1 - i] = (byte)paddedLength;
        }
    	// Returns all ciphertext blocks, not only the last one.
    	return cbcMacEncrypt(paddedData, keyBytes);
    }

    protected static String decryptHex(String dataHex, String keyHex)
    {
    	return toHexString(decryptBlock(hexToBytes(dataHex), hexToBytes(keyHex)));
    }

    private static String toHexString(byte[] data)
    {
        String hexString = "";
        for (int i = 0; i < data.length; i++)
        {
        	// Writes the high nibble, then the low nibble, in lowercase with no separator: byte
        	// 0xA5 becomes "a5". Masking with 0xf drops the sign extension of negative bytes.
        	hexString += Integer.toString((data[i] >> 4) & 0xf , 16);
        	hexString += Integer.toString((data[i] & 0xf), 16);
        }
        return hexString;
    }

    private static byte[] hexToBytes(String hexString)
    {
        // Parses two digits per byte, so "ff" gives (byte)0xFF, which is -1. An odd-length string
        // throws when the last substring runs past the end.
        byte[] byteData = new byte[hexString.length() / 2];
        for (int i = 0; i < hexString.length(); i += 2)
        {
        	byteData[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
        }
        return byteData;
    }

    protected static byte[] decryptBlock(byte[] dataBytes, byte[] keyBytes)
    {
        byte[] expandedKeyBytes = expandKey(keyBytes);

        SecretKeySpec ks = new SecretKeySpec(expandedKeyBytes, "DESede");

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, ks);
            // Decrypts every 8-byte block on its own. A length that is not a multiple of 8 fails
            // here, and the method returns null.
            byte[] decryptedBytes = cipher.doFinal(dataBytes);
            // XORing each block after the first with the previous ciphertext block turns the ECB
            // output into CBC decryption. The first block is left as it is, matching the zero
            // starting block in cbcMacEncrypt.
            for (int i = 8; i < decryptedBytes.length; i++)
            {
                decryptedBytes[i] ^= dataBytes[i - 8];
            }
            return decryptedBytes;
        } catch (NoSuchPaddingException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
        } catch (BadPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        }
        return null;
    }

    private static byte[] cbcMacEncrypt(byte[] paddedDataBytes, byte[] keyBytes)
    {

    	byte[] expandedKeyBytes = expandKey(keyBytes);

        SecretKeySpec ks = new SecretKeySpec(expandedKeyBytes, "DESede");

        byte[] prevCipherBlockBytes, currentCipherBlockBytes;

        Cipher cipher;
        try {
            cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, ks);

            byte[] ciphertextBytes = new byte[paddedDataBytes.length];
            currentCipherBlockBytes = new byte[8];
            prevCipherBlockBytes = new byte[8];

            // The caller must supply a multiple of 8 bytes; otherwise the inner loop indexes past
            // the end, the exception is caught below, and the method returns null.
            for (int i = 0; i < paddedDataBytes.length; i += 8)
            {
            	byte[] xor = new byte[8];
                for (int j = 0; j < 8; j++)
                {
                	// prevCipherBlockBytes starts as a fresh zero array, so the first block is
                	// encrypted unchanged.
                	xor[j] = (byte) (paddedDataBytes[i + j] ^ prevCipherBlockBytes[j]);
                }
                // doFinal on one 8-byte block with ECB/NoPadding is a single Triple-DES block
                // encryption; its output is chained into the next block through
                // prevCipherBlockBytes.
                currentCipherBlockBytes = cipher.doFinal(xor);
                for (int j = 0; j < 8; j++)
                {
                	prevCipherBlockBytes[j] = currentCipherBlockBytes[j];
                }
                for (int j = 0; j < 8; j++)
                {
                	ciphertextBytes[i + j] = currentCipherBlockBytes[j];
                }
            }

            return ciphertextBytes;

        } catch (Exception ex) {
            ex.printStackTrace();
        } 
        return null;
    }
    
    // つくりかた: 8バイトのキーの各バイトに対して、ビット反転したものを最後につける
    protected static String deriveKeyHex(String keyHex)
    {
    	byte[] keyBytes = HexUtil.hexToBytes(keyHex);
    	byte[] xorKeyBytes = new byte[16];
        if (keyBytes.length == 8)
        {
            for (int i = 0; i < 8; i++)
            {
                xorKeyBytes[i] = (byte)keyBytes[i];
                // For example, key byte 0x12 at position i gives 0x12 at i and 0xED at i + 8.
                xorKeyBytes[i + 8] = (byte)~keyBytes[i];
            }
        }
        return HexUtil.toHex(xorKeyBytes);
    }
}
