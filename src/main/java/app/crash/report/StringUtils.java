/*
 * Small string helpers: SHA-1 hex digests, length-prefixed gzip packing into Base64, blank checks,
 * null-tolerant equality and a map lookup that defaults to an empty string.
 */
package app.crash.report;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

public abstract class StringUtils {
    public static String sha1Hex(String str) {
        try {
            // Null, empty or whitespace-only input gives null, as does any exception from the
            // digest or the encoding.
            if (isBlank(str)) {
                return null;
            }
            MessageDigest instance = MessageDigest.getInstance("SHA-1");
            instance.update(str.getBytes("UTF-8"));
            byte[] digest = instance.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // %02x turns each byte, negative ones included, into two lowercase hex digits,
                // e.g. -1 becomes ff, so the result is 40 characters long.
                sb.append(String.format("%02x", digest[i]));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // Little-endian length prefix followed by the gzipped UTF-8 bytes, URL-safe Base64
    public static String gzipBase64(String str) {
        try {
            // The prefix holds str.length(), the count of UTF-16 chars, not the UTF-8 byte count;
            // e.g. "é" gives 1, while its UTF-8 form is 2 bytes.
            byte[] array = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(str.length()).array();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(str.length());
            GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
            gZIPOutputStream.write(str.getBytes("UTF-8"));
            // The gzip stream must be closed before the buffer is read, so that its trailer is
            // written.
            gZIPOutputStream.close();
            byteArrayOutputStream.close();
            byte[] bArr = new byte[byteArrayOutputStream.toByteArray().length + 4];
            System.arraycopy(array, 0, bArr, 0, 4);
            System.arraycopy(byteArrayOutputStream.toByteArray(), 0, bArr, 4, byteArrayOutputStream.toByteArray().length);
            return Base64.encodeToString(bArr, Base64.URL_SAFE);
        } catch (Exception unused) {
            // Any failure yields an empty string rather than null.
            return "";
        }
    }

    public static boolean isBlank(String str) {
        if (str == null) {
            return true;
        }
        int length = str.length();
        if (length == 0) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean equalsNullable(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static String lookupOrEmpty(final String key, final Map map) {
        if (map != null) {
            // A null map, a missing key and a null value all give an empty string.
            final String val = (String) map.get(key);
            if (val != null) {
                return val;
            }
        }
        return "";
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }
}
