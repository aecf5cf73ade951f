/*
 * Turns text into Base64 cipher text and back. encrypt always uses UTF-8 and the built-in key,
 * while decrypt takes the key and charset from the caller. A round trip therefore needs the same
 * key bytes and a compatible charset. Both methods print the stack trace and return null on any
 * failure.
 */
package com.melsanor.dzang.util.enc;

import android.util.Base64;

import com.galtenor.kxqp.util.CommonData;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** AES/ECB/PKCS5 with Base64 text, keyed by CommonData.AESKey unless a key is given. */
public class AES {

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key's bytes must number 16, 24 or 32 for AES; any other length makes init throw,
            // and encrypt then returns null.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(CommonData.AESKey.getBytes("utf-8"), "AES"));
            return Base64.encodeToString(cipher.doFinal(text.getBytes("utf-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Returns null when the text is not a valid cipher text for the key. */
    public static String decrypt(String text, String key, String charset) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(charset), "AES"));
            // The input is read with Base64.DEFAULT, so the NO_WRAP output of encrypt decodes as
            // well.
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
