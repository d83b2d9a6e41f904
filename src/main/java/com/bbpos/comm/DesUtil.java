/*
 * Triple-DES helpers for hex strings or byte arrays, all static. Hex input is parsed to bytes, the
 * key is widened to 24 bytes by expandKey, and data is encrypted in CBC mode with a zero IV that
 * is chained by hand over a DESede ECB cipher. decryptBlock reverses that chaining. encryptPadded
 * pads the data to whole blocks before encrypting, and complementKey builds a 16-byte key from an
 * 8-byte one.
 */
package com.bbpos.comm;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

abstract class DesUtil {

	/**
	 * The data hex must cover whole 8-byte blocks (a multiple of 16 characters), because no
	 * padding is added on this path.
	 */
	protected static String encryptHex(String dataHex, String keyHex) {
		byte[] data = fromHexString(dataHex);
		byte[] key = fromHexString(keyHex);
		return toHexString(encryptCbc(data, key));
	}

	/**
	 * An 8-byte key becomes K|K|K and a 16-byte key becomes K1|K2|K1, so DESede acts as single DES
	 * or as two-key triple DES.
	 */
	private static byte[] expandKey(byte[] key) {
		byte[] newKey = new byte[24];
		if (key.length == 8) {
			for (int i = 0; i < 8; i++) {
				newKey[i] = key[i];
				newKey[i + 8] = key[i];
				newKey[i + 16] = key[i];
			}
		} else if (key.length == 16) {
			for (int i = 0; i < 8; i++) {
				newKey[i] = key[i];
				newKey[i + 8] = key[i + 8];
				newKey[i + 16] = key[i];
			}
		} else if (key.length == 24) {
			for (int i = 0; i < 24; i++) {
				newKey[i] = key[i];
			}
		}
		return newKey;
	}

	protected static byte[] encryptPadded(byte[] data, byte[] key) {
		// Padding always adds 1 to 8 bytes, each holding the pad count. For example, 5 bytes get
		// three 0x03 bytes, while 8 bytes get a full extra block of 0x08 and grow to 16.
		int padLen = (8 - (data.length % 8));
		byte[] paddedData = new byte[data.length + padLen];
		System.arraycopy(data, 0, paddedData, 0, data.length);
		for (int i = 0; i < padLen; i++) {
			paddedData[paddedData.length - 1 - i] = (byte) padLen;
		}
		return encryptCbc(paddedData, key);
	}

	protected static String decryptHex(String dataHex, String keyHex) {
		byte[] data = fromHexString(dataHex);
		byte[] key = fromHexString(keyHex);
		return toHexString(decryptBlock(data, key));
	}

	private static String toHexString(byte[] buf) {
		String str = "";
		for (int i = 0; i < buf.length; i++) {
			// The 0x0f mask removes the sign extension from the shift, so byte 0xFF gives "ff".
			// Output is lowercase with two digits per byte.
			str += (Integer.toString((buf[i] >> 4) & 0x0f, 16));
			str += (Integer.toString(buf[i] & 0x0f, 16));
		}
		return str;
	}

	private static byte[] fromHexString(String hexString) {
		byte[] buf = new byte[hexString.length() / 2];
		// Reads two characters per byte; an odd-length string throws at the last substring.
		for (int i = 0; i < hexString.length(); i += 2) {
			buf[i / 2] = (byte) Integer.parseInt(hexString.substring(i, i + 2), 16);
		}
		return buf;
	}

	protected static byte[] decryptBlock(byte[] data, byte[] key) {
		try {
			SecretKeySpec keySpec = new SecretKeySpec(expandKey(key), "DESede");
	        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	        cipher.init(Cipher.DECRYPT_MODE, keySpec);
	        byte[] decryptedData = cipher.doFinal(data);
	        // Undoes CBC chaining by XORing each block after the first with the ciphertext block
	        // before it. The first block is left as it is, which matches the zero IV in
	        // encryptCbc. Data that is not a multiple of 8 bytes raises IllegalBlockSizeException,
	        // so the method returns null.
	        for (int j = 8; j < decryptedData.length; j++) {
				decryptedData[j] ^= data[j-8];
			}
	        return decryptedData;
		} catch (NoSuchPaddingException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (InvalidKeyException e) {
			return null;
		} catch (BadPaddingException e) {
			return null;
		} catch (IllegalBlockSizeException e) {
			return null;
		}
	}

	private static byte[] encryptCbc(byte[] data, byte[] key) {
		byte[] newKey = expandKey(key);
		SecretKeySpec keySpec = new SecretKeySpec(newKey, "DESede");
		try {
	        Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
	        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	        byte[] encryptedData = new byte[data.length];
	        // tempData2 starts as zeros and serves as the IV; after that it holds the previous
	        // ciphertext block for chaining.
	        byte[] tempData1 = new byte[8];
	        byte[] tempData2 = new byte[8];
	        for (int i = 0; i < data.length; i+=8) {
	        	for (int j = 0; j < 8; j++) {
					tempData1[j] = (byte) (data[i + j] ^ tempData2[j]);
				}
	        	tempData2 = cipher.doFinal(tempData1);
	        	for (int j = 0; j < 8; j++) {
					encryptedData[i + j] = tempData2[j];
				}
	        }	        	
	        return encryptedData;
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    return null;
	}
	
	protected static String complementKey(String key) { 
		byte[] originalKey = HexUtil.hexToBytes(key); 
		byte[] keyData = new byte[16]; 
		if (originalKey.length == 8) { 
			for (int i = 0; i < 8; i++) { 
				keyData[i] = (byte) originalKey[i]; 
				// The second half is the bitwise complement of the first, so 0x0F becomes 0xF0.
				keyData[i + 8] = (byte) ~originalKey[i]; 
			} 
		} 
		return HexUtil.bytesToHex(keyData); 
	}
}
