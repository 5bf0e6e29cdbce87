/*
 * Hashes bytes with Bouncy Castle's SM3 digest and gives the result as hex.
 */
package com.valnoto.idocr.eid;

import org.bouncycastle.crypto.digests.SM3Digest;

public class DigestUtils {
    /**
     * SM3 hash of data as 64 upper-case hex characters.
     */
    public static String hashToHex(byte[] data) {
        // A new digest per call keeps calls independent.
        SM3Digest digest = new SM3Digest();
        digest.update(data, 0, data.length);
        byte[] out = new byte[digest.getDigestSize()];
        digest.doFinal(out, 0);
        return HexUtils.bytesToHex(out);
    }
}
