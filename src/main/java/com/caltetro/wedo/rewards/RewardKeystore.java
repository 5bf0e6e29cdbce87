/*
 * Reads facts about the Android Keystore key whose alias comes from a binding ID. Both public
 * reads open the AndroidKeyStore provider and resolve the alias through keyAlias. They fail with
 * GeneralSecurityException when the ID is nil, the entry is missing or its data is out of bounds.
 * getCertificateChain returns the encoded certificates, and getKeySecurityLevel returns a label
 * string.
 */
package com.caltetro.wedo.rewards;

import android.os.Build;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.UUID;

public abstract class RewardKeystore {
    public static String keyAlias(UUID uuid) throws GeneralSecurityException {
        // A null or all-zero UUID is refused, so every alias is a fixed prefix followed by the
        // canonical text of a non-nil ID.
        if (uuid == null || uuid.getMostSignificantBits() == 0L && uuid.getLeastSignificantBits() == 0L) {
            throw new GeneralSecurityException("Invalid binding ID");
        }
        return "wedo.reward.v1." + uuid.toString();
    }

    public static ArrayList<byte[]> getCertificateChain(UUID uuid) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Certificate[] certificates = keyStore.getCertificateChain(RewardKeystore.keyAlias(uuid));
        // The keystore gives null for an unknown alias; chains with no certificates or more than
        // ten are rejected.
        if (certificates == null || certificates.length == 0 || certificates.length > 10) {
            throw new GeneralSecurityException("Invalid certificate chain");
        }
        ArrayList<byte[]> chain = new ArrayList<>(certificates.length);
        int count = certificates.length;
        int index = 0;
        int totalLength = 0;
        while (index < count) {
            byte[] encoded = certificates[index].getEncoded();
            // The running total grows before the check, so the entry that pushes the sum past
            // 65536 bytes fails: five certificates of 16000 bytes reach 80000, and the fifth
            // throws.
            totalLength += encoded.length;
            if (encoded.length == 0 || encoded.length > 16384 || totalLength > 65536) {
                throw new GeneralSecurityException("Invalid certificate chain");
            }
            chain.add(encoded);
            ++index;
        }
        return chain;
    }

    public static String getKeySecurityLevel(UUID uuid) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        Key key = keyStore.getKey(RewardKeystore.keyAlias(uuid), null);
        if (!(key instanceof PrivateKey)) {
            throw new GeneralSecurityException("Reward key unavailable");
        }
        KeyInfo keyInfo = KeyFactory.getInstance(key.getAlgorithm(), "AndroidKeyStore").getKeySpec((PrivateKey) key, KeyInfo.class);
        // From Android 12 the keystore reports an explicit security level, and any level not
        // listed falls through the switch to UNKNOWN. Older releases only say whether the key
        // lives in secure hardware.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            switch (keyInfo.getSecurityLevel()) {
                default: {
                    break;
                }
                case KeyProperties.SECURITY_LEVEL_STRONGBOX: {
                    return "STRONG_BOX";
                }
                case KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT: {
                    return "TRUSTED_ENVIRONMENT";
                }
                case KeyProperties.SECURITY_LEVEL_SOFTWARE: {
                    return "SOFTWARE";
                }
            }
            return "UNKNOWN";
        }
        if (keyInfo.isInsideSecureHardware()) {
            return "HARDWARE_BACKED";
        }
        return "SOFTWARE";
    }
}
