package app.reader.adapter;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

abstract class CryptoUtil {
	protected static final byte[] KEY = new byte[] { 30, -100, 53, -108, 98, 1, 68, -110 };

	private static byte[] hexToBytes(String hex) {
		byte[] value = new byte[hex.length() / 2];
		for (int i = 0; i < hex.length(); i += 2) {
			value[(i / 2)] = ((byte)Integer.parseInt(hex.substring(i, i + 2), 16));
		}
		return value;
	}

	private static byte[] expandKey(byte[] key8or16) {
		byte[] key24 = new byte[24];
		int x;
		if (key8or16.length == 8) {
			for (x = 0; x < 8; x++) {
				key24[x] = key8or16[x];
				key24[(x + 8)] = key8or16[x];
				key24[(x + 16)] = key8or16[x];
			}
		} else if (key8or16.length == 16) {
			for (x = 0; x < 8; x++) {
				key24[x] = key8or16[x];
				key24[(x + 8)] = key8or16[(x + 8)];
				key24[(x + 16)] = key8or16[x];
			}
		} else if (key8or16.length == 24) {
			for (x = 0; x < 24; x++) {
				key24[x] = key8or16[x];
			}
		} else {
			// Returns an all-zero key when length is not 8, 16 or 24
		}
		return key24;
	}

	protected static byte[] decrypt(byte[] data, byte[] key8) {
		byte[] temp = new byte[21];

		System.arraycopy(CipherNames.PREFIX, 0, temp, 0, CipherNames.PREFIX.length);

		System.arraycopy(EmvSwipeController.encodedPrefix, 0, temp, CipherNames.PREFIX.length, EmvSwipeController.encodedPrefix.length);

		System.arraycopy(PacketSender.TONE_DATA, 0, temp, CipherNames.PREFIX.length + EmvSwipeController.encodedPrefix.length, PacketSender.TONE_DATA.length);

		byte[] key3 = new byte[7];
		System.arraycopy(CipherNames.PREFIX, 0, key3, 0, 6);
		SecretKeySpec keySpec = new SecretKeySpec(expandKey(key8), new String(key3));
		
		try {
			String cfg = new String(temp);
			Cipher cipher = Cipher.getInstance(cfg);
			cipher.init(2, keySpec);

			byte[] decrypted = cipher.doFinal(data);
			for (int i = 8; i < decrypted.length; i++) {
				decrypted[i] = ((byte)(decrypted[i] ^ data[(i - 8)]));
			}
			return decrypted;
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

	protected static String decryptToHex(String dataHex, String keyHex) {
		return toHex(decrypt(hexToBytes(dataHex), hexToBytes(keyHex)));
	}

	private static String toHex(byte[] bytes) {
		String output = "";
		for (int i = 0; i < bytes.length; i++) {
			output = output + Integer.toString(bytes[i] >> 4 & 0xF, 16);
			output = output + Integer.toString(bytes[i] & 0xF, 16);
		}
		return output;
	}
}
