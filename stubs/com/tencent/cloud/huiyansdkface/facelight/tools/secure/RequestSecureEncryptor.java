// Stand-in for the face SDK's request encryption: AES-GCM under the request key, the 12-byte IV
// first. The key travels as it is (the server stand-in has no key pair to wrap it with).
package com.tencent.cloud.huiyansdkface.facelight.tools.secure;

import android.util.Base64;

import com.tencent.kyc.toolkit.WrapperInfo;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RequestSecureEncryptor {
    /** The encrypted json and the key, or null when the key is not 16 bytes. */
    public WrapperInfo encrypt(String key, String json) {
        try {
            byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
            return new WrapperInfo(seal(keyBytes, json.getBytes(StandardCharsets.UTF_8)), keyBytes);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 of the encrypted text, for answers. */
    public static String encryptToBase64(byte[] key, String text) throws GeneralSecurityException {
        return Base64.encodeToString(seal(key, text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /** The text of Base64 data encrypted under key. */
    public String decrypt(String key, String base64) throws GeneralSecurityException {
        return new String(open(key.getBytes(StandardCharsets.UTF_8), Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    public static byte[] open(byte[] key, byte[] sealed) throws GeneralSecurityException {
        if (sealed.length < 12) {
            throw new GeneralSecurityException("short data");
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, sealed, 0, 12));
        return cipher.doFinal(Arrays.copyOfRange(sealed, 12, sealed.length));
    }

    private static byte[] seal(byte[] key, byte[] data) throws GeneralSecurityException {
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        byte[] body = cipher.doFinal(data);
        byte[] out = Arrays.copyOf(iv, 12 + body.length);
        System.arraycopy(body, 0, out, 12, body.length);
        return out;
    }
}
