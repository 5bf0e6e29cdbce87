/*
 * Decrypts hex-encoded AES ciphertext into JSON-mapped objects and encrypts strings to Base64,
 * both through AesCipher with the key's raw bytes. decryptJson runs hex decoding, decryption,
 * UTF-8 decoding and WeJson parsing in that order, while encryptBase64 runs encryption and then
 * single-line Base64 encoding. Empty input or an empty key is rejected with an Exception before
 * any cipher work.
 */
package com.tencent.cloud.huiyansdknfc;

import android.text.TextUtils;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wejson.WeJson;

public class EncryptionUtils {
    private static final String TAG = "j";
    private static volatile EncryptionUtils instance;

    private EncryptionUtils() {
    }

    /**
     * Lazily creates the single shared instance; because the method is synchronized, concurrent
     * first calls cannot build two.
     */
    public static synchronized EncryptionUtils getInstance() {
        if (instance == null) {
            instance = new EncryptionUtils();
        }
        return instance;
    }

    /**
     * 解密数据并转换为对象
     *
     * @param encryString 字符串
     * @param key KEY
     * @param dClass 对象
     * @param <T> 类型
     * @return T
     */
    public <T> T decryptJson(String encryString, Class<T> dClass, String key) throws Exception {
        if (TextUtils.isEmpty(encryString) || TextUtils.isEmpty(key)) {
            throw new Exception("decry encryString or key is null,please check!");
        }
        WeJson weJson = new WeJson();
        // key.getBytes() here and src.getBytes() in encryptBase64 use the platform default
        // charset, while the decrypted bytes are always read as UTF-8.
        String decrypt = new String(AesCipher.decrypt(hexToBytes(encryString), key.getBytes()),"utf8");
        WLogger.d(TAG, "解密后decrymsg length=" + decrypt.length());
        return weJson.fromJson(decrypt, dClass);
    }

    /**
     * 加密并base64转码
     */
    public String encryptBase64(String src, String key) throws Exception {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(key)) {
            throw new Exception("base64Encry src or key is null,please check!");
        } else {
            return Base64.encodeToString(AesCipher.encrypt(src.getBytes(), key.getBytes()), Base64.NO_WRAP);
        }
    }

    /**
     * Turns each pair of hex digits into one byte, so "0aFF" gives {0x0A, (byte) 0xFF}. An odd
     * length or a non-hex pair returns an empty array instead of throwing, and decryptJson then
     * passes that empty array on to the cipher.
     */
    public byte[] hexToBytes(String hex) {
        if (TextUtils.isEmpty(hex)) {
            return new byte[0];
        } else if (hex.length() % 2 != 0) {
            WLogger.e(TAG, "hexStringToBytes invalid odd-length hex: " + hex.length());
            return new byte[0];
        } else {
            byte[] bytes = new byte[hex.length() / 2];

            for (int i = 0; i < bytes.length; ++i) {
                try {
                    bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                } catch (NumberFormatException e) {
                    WLogger.e(TAG, "hexStringToBytes invalid hex char at index " + (i * 2) + ": " + hex);
                    return new byte[0];
                }
            }

            return bytes;
        }
    }
}
