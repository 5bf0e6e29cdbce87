package com.valnoto.idocr.eid;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The 14-digit local time stamp (yyyyMMddHHmmss) carried in the server frames.
 */
public class TimeFormatter {
    public static String format(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    public static String formatNow() {
        return format(System.currentTimeMillis());
    }
}
