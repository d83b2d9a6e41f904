/*
 * Encodes a string by adding its hex digits, followed by its length in hex, to the hex digits of
 * an equally long slice of a fixed key, then Base64-encoding the resulting hex text. The two
 * public variants differ only in how many hex digits carry the length, and toHex, padLeft and
 * addHex build the operands.
 */
package app.ticket;

import android.util.Base64;

public class RequestSigner {

    // Length suffix padded to 3 hex digits
    public static String signShort(String str) {
        int reps = 1;
        int str_ln = str.length();
        // The key is repeated once for every 128 characters of input, plus once more, and then a
        // slice as long as the input is cut from the middle.
        if ((str_ln / 128 + 1) > reps) reps = (str_ln / 128 + 1);
        String crypt = "";
        for(int i=0;i<reps;i++)
            crypt = crypt.concat("a^-;a97|.mT=B!.wx5Z%6;!+5939S;:Dj%tE7;DzTwe.N%;%rc275+v8y9436f2=%E|^w;7D~c^6a4.^GC|3x9^^pN2%62%3H-+8%+:USP6XJ=p|~*:^23!3:wX^:sU2");
        String _crypt = crypt.substring((crypt.length()-str_ln)/2,((crypt.length()-str_ln)/2)+str_ln);
        // toHex writes each char in base 16 without padding, so characters below 16 give one digit
        // and the two hex strings can differ in length.
        String str_hex = toHex(str);
        String _crypt_hex = toHex(_crypt);
        // Appending zeros to the key side lines its digits up under the input digits and leaves
        // the length suffix added to zero; for a 5-character input the suffix is 005.
        String add = addHex(str_hex+padLeft(Integer.toHexString(str_ln),3),_crypt_hex+"000");
        // Base64.DEFAULT wraps long output and ends it with a newline.
        return Base64.encodeToString(RequestSigner.toBytes(add),Base64.DEFAULT);
    }

    // Length suffix padded to 6 hex digits
    public static String signLong(String str) {
        int reps = 1;
        int str_ln = str.length();
        if ((str_ln / 128 + 1) > reps) reps = (str_ln / 128 + 1);
        String crypt = "";
        for(int i=0;i<reps;i++)
            crypt = crypt.concat("a^-;a97|.mT=B!.wx5Z%6;!+5939S;:Dj%tE7;DzTwe.N%;%rc275+v8y9436f2=%E|^w;7D~c^6a4.^GC|3x9^^pN2%62%3H-+8%+:USP6XJ=p|~*:^23!3:wX^:sU2");
        String _crypt = crypt.substring((crypt.length()-str_ln)/2,((crypt.length()-str_ln)/2)+str_ln);
        String str_hex = toHex(str);
        String _crypt_hex = toHex(_crypt);
        String add = addHex(str_hex+padLeft(Integer.toHexString(str_ln),6),_crypt_hex+"000000");
        return Base64.encodeToString(RequestSigner.toBytes(add),Base64.DEFAULT);
    }

    public static byte[] toBytes(String str) {
        if(str != null && str.length() > 0) {
            try {return str.getBytes();} catch (Exception e) {e.printStackTrace();}
        }
        return null;
    }

    private static String toHex(String arg) {
        StringBuilder sb = new StringBuilder();
        char chs[] = arg.toCharArray();
        for(char c : chs) sb.append(Integer.toString(c, 16));
        return sb.toString();
    }

    public static String padLeft(String num, int size) {
        int i = size - num.length();
        for(;i>0;i--) num = "0"+num;
        return num;
    }

    // Adds two hex strings digit by digit; the final carry is dropped
    private static String addHex(String a, String b) {
        int i, num;
        String endnum = "";
        String temp;
        if(a.length()>=b.length()) {
            endnum = a;
            temp = b;
        }
        else {
            endnum = b;
            temp = a;
        }
        // The shorter operand is zero-padded on the left so that digits line up from the right; f
        // plus 1 writes 0 and carries 1, so the output always has the longer operand's length.
        num = endnum.length()-temp.length();
        String s = "";
        for(i=0;i<num;i++) s = s.concat("0");
        temp = s + temp;
        String result = "";
        int sum;
        int carry = 0;
        for(i=1;i<=endnum.length();i++) {
            sum = carry;
            sum = sum + Integer.decode("0x0"+endnum.substring(endnum.length()-i,(endnum.length()-i)+1));
            sum = sum + Integer.decode("0x0"+((temp.length()-i>=0) ? temp.substring((temp.length()-i),(temp.length()-i)+1) : "0"));
            if (sum > 15) {
                sum -= 16;
                carry = 1;
            } else {
                carry = 0;
            }
            result = Integer.toHexString(sum).substring(0,0+1) + result;
        }
        return result;
    }
}
