/*
 * Encrypts one upload body with AES in CBC mode under a key fixed per app. The MD5 of the
 * package-name constant gives the 16-byte AES-128 key. Each call draws a fresh random IV and puts
 * it in front of the cipher text, so the reader must take the first 16 bytes as the IV.
 */
package com.example.bytedancebi.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The custom encryption the analytics library applies to each upload: AES-128/CBC, key = MD5 of
 * the app's package name (the BI app id's package), a random IV written in front of the output.
 */
public final class Encryptor {
    private static final String APPLICATION_ID = "com.melsanor.dzang";

    private Encryptor() {
    }

    /**
     * @param data   the (compressed) upload body
     * @param length how many bytes of data to encrypt; the library passes data.length
     * @return IV followed by the cipher text
     */
    public static byte[] encrypt(byte[] data, int length) {
        try {
            byte[] key = MessageDigest.getInstance("MD5")
                    .digest(APPLICATION_ID.getBytes(StandardCharsets.UTF_8));
            // 16 bytes, the AES block size; a new IV per call makes equal bodies encrypt
            // differently.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            // PKCS5 padding always adds 1 to 16 bytes. A 20-byte input gives 32 bytes of cipher
            // text and 48 bytes of output, and a 16-byte input also gives 32 and 48.
            byte[] body = cipher.doFinal(data, 0, length);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            // Errors are rethrown unchecked, so callers never get a silent empty result.
            throw new IllegalStateException("BI encrypt failed", e);
        }
    }
}
