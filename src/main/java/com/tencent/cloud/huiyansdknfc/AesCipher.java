package com.tencent.cloud.huiyansdknfc;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The AES cipher of the request and reply bodies: AES-GCM with a 128-bit tag under the key's
 * bytes (16, 24 or 32). The output is a fresh 12-byte IV followed by the ciphertext and tag, and
 * decrypt expects that layout.
 */
public final class AesCipher {
    private static final String ALPHABET =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final int IV_LENGTH = 12;
    private static final SecureRandom RANDOM = new SecureRandom();

    private AesCipher() {
    }

    /**
     * A new key of 16 random letters and digits, so its bytes are a 128-bit AES key in any
     * charset.
     */
    public static String generateKey() {
        char[] key = new char[16];
        for (int i = 0; i < key.length; i++) {
            key[i] = ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length()));
        }
        return new String(key);
    }

    public static byte[] encrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return out;
    }

    /**
     * Throws for input shorter than the IV and for a wrong key or altered input (the tag does
     * not match).
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws GeneralSecurityException {
        if (data == null || data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("ciphertext too short");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new GCMParameterSpec(128, data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }
}
