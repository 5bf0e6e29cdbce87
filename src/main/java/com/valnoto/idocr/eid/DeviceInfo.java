package com.valnoto.idocr.eid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts for the reader, and the 40-character request id of each read.
 */
public class DeviceInfo {
    /**
     * The request id: the 14-digit time stamp, 9 characters of the hashed device id (of which
     * positions 18 and 19 of the whole id later take the server's slot), then the 17-character
     * random part that the server may replace with its DID piece. Empty when it cannot be made.
     */
    public static String generateId() {
        try {
            return TimeFormatter.formatNow() + SdkConfig.getHashedDeviceId().substring(0, 9)
                    + IdGenerator.generatePaddedId();
        } catch (Exception e) {
            AppLog.logError(e);
            return "";
        }
    }

    public static String readDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
