package app.audio;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

abstract class CipherUtil {
    protected static final byte[] key =
            new byte[]{0, 0, 0, 0, 0, 0, 0, 0};

    private static byte[] padKey(byte[] keyBytes) {
        byte[] padded = new byte[16 + 8];

        if (keyBytes.length == 8) {
            for (int i = 0; i < 8; ++i) {
                padded[i] = keyBytes[i];
                padded[i + 8] = keyBytes[i];
                padded[i + 8 + 8] = keyBytes[i];
            }
        } else if (keyBytes.length == 16) {
            for (int i = 0; i < 8; ++i) {
                padded[i] = keyBytes[i];
                padded[i + 8] = keyBytes[i + 8];
                padded[i + 8 + 8] = keyBytes[i];
            }
        } else if (keyBytes.length == 24) {
            for (int i = 0; i < 24; ++i) {
                padded[i] = keyBytes[i];
            }
        }

        return padded;
    }

    protected static byte[] decrypt(byte[] data, byte[] keyBytes) {
        // The transformation and algorithm names are assembled from byte fragments.
        byte[] transformBuf = new byte[21];
        System.arraycopy(ProtocolConstants.cipherPrefix, 0, transformBuf, 0, ProtocolConstants.cipherPrefix.length);
        System.arraycopy(EmvSwipeController.signatureBytes, 0, transformBuf, ProtocolConstants.cipherPrefix.length, EmvSwipeController.signatureBytes.length);
        System.arraycopy(ToneSender.commandTag, 0, transformBuf, ProtocolConstants.cipherPrefix.length + EmvSwipeController.signatureBytes.length, ToneSender.commandTag.length);
        byte[] algNameBytes = new byte[7];
        System.arraycopy(ProtocolConstants.cipherPrefix, 0, algNameBytes, 0, 6);
        byte[] padded = padKey(keyBytes);
        SecretKeySpec keySpec = new SecretKeySpec(padded, new String(algNameBytes));

        try {
            Cipher cipher = Cipher.getInstance(new String(transformBuf));
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] results = cipher.doFinal(data);

            for (int i = 8; i < results.length; ++i) {
                results[i] = (byte) (results[i] ^ data[i - 8]);
            }

            return results;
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

    protected static String decryptHex(String settingHex, String challengeHex) {
        byte[] settingData = hexToBytes(settingHex);
        byte[] keyData = hexToBytes(challengeHex);
        byte[] result = decrypt(settingData, keyData);
        String hex = "";

        for (int i = 0; i < result.length; ++i) {
            hex = hex + Integer.toString(result[i] >> 4 & 15, 16);
            hex = hex + Integer.toString(result[i] & 15, 16);
        }

        return hex;
    }

    private static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];

        for (int i = 0; i < hex.length(); i += 2) {
            bytes[i / 2] = (byte) Integer.parseInt(hex.substring(i, i + 2), 16);
        }

        return bytes;
    }
}
