package com.tencent.cloud.huiyansdknfc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.text.TextUtils;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

/**
 * Device status for the request's deviceInfo, dp conversion, and the RSA wrap of a request's
 * AES key with the server's public key.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * The active network: "WIFI", "MOBILE", "ETHERNET", "OTHER", "NONE", or "UNKNOWN" when it
     * cannot be read.
     */
    public static String getStatus(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities caps = cm == null ? null : cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (caps == null) {
                return "NONE";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return "WIFI";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                return "MOBILE";
            }
            if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                return "ETHERNET";
            }
            return "OTHER";
        } catch (RuntimeException e) {
            return "UNKNOWN";
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The AES key encrypted with the server's RSA public key (WbCloudNfcConfig's
     * serverPublicKey; OAEP with SHA-256 and MGF1-SHA-256), Base64 without line breaks. Throws
     * when no key is set.
     */
    public static String encryptAesKey(byte[] aesKey) throws GeneralSecurityException {
        String publicKey = WbCloudNfcConfig.getInstance().getServerPublicKey();
        if (TextUtils.isEmpty(publicKey)) {
            throw new GeneralSecurityException("no server public key set");
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new OAEPParameterSpec("SHA-256", "MGF1",
                MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT));
        return Base64.encodeToString(cipher.doFinal(aesKey), Base64.NO_WRAP);
    }
}
