/*
 * Holds a key and an iv string pair, set once by the constructor and exposed only through getters.
 */
package mx.com.calvanex.mtcapp.data.model.secure;

public class CryptoKeyIv {
    private String key;
    private String iv;

    public String getIv() {
        return iv;
    }

    public String getKey() {
        return key;
    }

    public CryptoKeyIv(String key, String iv){
        this.key = key;
        this.iv = iv;
    }
}
