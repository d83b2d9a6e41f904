package crypto;

import java.nio.charset.StandardCharsets;

/**
 * Symmetric text cipher of the payment module: each byte of the text is combined (XOR) with the
 * key repeated over its length, and the result travels as upper-case hex. decrypt undoes encode
 * with the same key.
 */
public class Cipher2 {

    public String encode(String text, String key) {
        byte[] data = xor(text.getBytes(StandardCharsets.UTF_8), key);
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (byte b : data) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Text of a hex string made by encode with the same key; null or text that is not hex comes
     * back unchanged.
     */
    public String decrypt(String hex, String key) {
        if (hex == null || hex.length() % 2 != 0 || !hex.matches("[0-9A-Fa-f]*")) {
            return hex;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return new String(xor(data, key), StandardCharsets.UTF_8);
    }

    private byte[] xor(byte[] data, String key) {
        byte[] k = (key == null || key.isEmpty() ? " " : key).getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
