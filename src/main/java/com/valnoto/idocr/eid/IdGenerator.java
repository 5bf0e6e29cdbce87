/*
 * Produces random 17-character lower-case hex ids, plus stub IMEI and serial lookups that always
 * return null.
 */
package com.valnoto.idocr.eid;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.util.UUID;

public class IdGenerator {
    @SuppressLint("MissingPermission")
    public static String getImei() {
        return null;

    }

    /**
     * Concatenates the current millis with a dash-less UUID, hashes the result to hex and keeps
     * characters 8 through 24, which is 17 characters, in lower case.
     */
    public static String generateRandomId() {
        String str = "" + System.currentTimeMillis();
        StringBuilder localStringBuilder = new StringBuilder();
        str = localStringBuilder.append(str).append(UUID.randomUUID().toString().replace("-", "")).toString().trim();

        str = DigestUtils.hashToHex(str.getBytes());
        String encStr = str.substring(8, 25);
        encStr = encStr.toLowerCase();
        return encStr;
    }

    /**
     * A 17-character id gets no padding. If the fallback 32-character UUID is used, 17 - 32 is
     * negative and adds nothing, so the result is 32 characters long.
     */
    public static String generatePaddedId() {
        StringBuilder localStringBuilder = new StringBuilder();
        String id = generateRandomId();
        if (TextUtils.isEmpty(id))
            id = UUID.randomUUID().toString().replace("-", "");

        localStringBuilder.append(id);
        id = HexUtils.repeatLowerFab(17 - id.length());
        localStringBuilder.append(id);

        id = localStringBuilder.toString();
        return id;
    }

    @SuppressLint("MissingPermission")
    public static String getSerialNumber() {
        return null;
    }
}
