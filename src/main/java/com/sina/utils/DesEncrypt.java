package com.sina.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesEncrypt {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private final SecretKeySpec key;

    /** The key is the UTF-8 bytes of keyText, cut or zero-padded to the 8 bytes DES takes. */
    public DesEncrypt(String keyText) {
        key = new SecretKeySpec(Arrays.copyOf(keyText.getBytes(UTF_8), 8), "DES");
    }

    /** Decrypts Base64 text; whatever does not decrypt gives "". */
    public String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
