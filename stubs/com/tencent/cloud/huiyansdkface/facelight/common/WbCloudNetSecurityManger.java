// Stand-in for the face SDK's request key maker: a fresh random 16-character key.
package com.tencent.cloud.huiyansdkface.facelight.common;

import java.security.SecureRandom;

public final class WbCloudNetSecurityManger {
    private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final SecureRandom RANDOM = new SecureRandom();

    private WbCloudNetSecurityManger() {}

    public static String generateKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
