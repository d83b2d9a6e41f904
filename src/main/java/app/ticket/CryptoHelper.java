package app.ticket;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import mx.com.calvanex.mtcapp.data.model.secure.CryptoKeyIv;

/**
 * AES/CBC decryption of the secured startup reply. Keys and IVs travel as Base64 text: the pair
 * sent as Secret is turned into one with deriveKeys, the inner pair comes as JSON {Key, Iv}.
 */
public class CryptoHelper {

    /** SHA-256 of the key text is the AES-256 key; the first 16 bytes of SHA-256 of the IV text are the IV. */
    public CryptoKeyIv deriveKeys(String key, String iv) {
        return new CryptoKeyIv(Base64.encodeToString(sha256(key), Base64.NO_WRAP),
                Base64.encodeToString(Arrays.copyOf(sha256(iv), 16), Base64.NO_WRAP));
    }

    /** Decrypts Base64 data with a Base64 key and IV; gives "" when the data can't be decrypted. */
    public String decrypt(String data, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(key, Base64.DEFAULT), "AES"),
                    new IvParameterSpec(Base64.decode(iv, Base64.DEFAULT)));
            return new String(cipher.doFinal(Base64.decode(data, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
