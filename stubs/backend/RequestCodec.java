// Stand-in for the backend's side of the request encoding: undoes what app.ticket.RequestSigner
// applies to each request (Base64 of a hex sum of the text and a fixed pad, with the length behind).
package backend;

import java.util.Base64;

final class RequestCodec {

    private static final String PAD = "a^-;a97|.mT=B!.wx5Z%6;!+5939S;:Dj%tE7;DzTwe.N%;%rc275+v8y9436f2=%E|^w;7D~c^6a4.^GC|3x9^^pN2%62%3H-+8%+:USP6XJ=p|~*:^23!3:wX^:sU2";

    private RequestCodec() {
    }

    /** lengthDigits is 3 for signShort, 6 for signLong. */
    static String decode(String signed, int lengthDigits) {
        String sum = new String(Base64.getMimeDecoder().decode(signed.trim()));
        int length = Integer.parseInt(sum.substring(sum.length() - lengthDigits), 16);
        StringBuilder pads = new StringBuilder();
        for (int i = 0; i < length / 128 + 1; i++) pads.append(PAD);
        int from = (pads.length() - length) / 2;
        String pad = hex(pads.substring(from, from + length)) + "0".repeat(lengthDigits);
        StringBuilder plainHex = new StringBuilder();
        int borrow = 0;
        for (int i = 1; i <= sum.length(); i++) {
            int digit = Character.digit(sum.charAt(sum.length() - i), 16) - borrow
                    - (i <= pad.length() ? Character.digit(pad.charAt(pad.length() - i), 16) : 0);
            borrow = digit < 0 ? 1 : 0;
            plainHex.insert(0, Character.forDigit(digit + 16 * borrow, 16));
        }
        String text = plainHex.substring(plainHex.length() - lengthDigits - 2 * length, plainHex.length() - lengthDigits);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i += 2) out.append((char) Integer.parseInt(text.substring(i, i + 2), 16));
        return out.toString();
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) sb.append(Integer.toString(c, 16));
        return sb.toString();
    }
}
