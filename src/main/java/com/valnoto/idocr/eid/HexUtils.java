/*
 * Static helpers that convert between bytes, hex text, plain text and Base64. The class also
 * builds fixed-length strings padded with a repeating "fab" pattern. padOrTrim and
 * padStringStartFab work together to force a string to exactly 20 characters.
 */
package com.valnoto.idocr.eid;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public final class HexUtils {
    /**
     * Returns exactly paramInt characters of the repeating "fab" pattern. For example, 5 gives one
     * "fab" plus the remainder "fa", which is "fabfa". Zero or negative input gives an empty
     * string.
     */
    public static String repeatLowerFab(int paramInt) {
        int i = paramInt / 3;
        int j = paramInt % 3;
        StringBuilder localStringBuilder = new StringBuilder();
        for (paramInt = 0; paramInt < i; ) {
            localStringBuilder.append("fab");
            paramInt++;
        }
        String str;
        if (j == 1) {
            str = "f";
        } else if (j == 2) {
            str = "fa";
        } else {
            str = "";
        }
        localStringBuilder.append(str);
        return localStringBuilder.toString();
    }

    /**
     * Upper-case form of repeatLowerFab, e.g. 4 gives "FABF".
     */
    public static String padStringStartFab(int paramInt) {
        int i = paramInt / 3;
        int j = paramInt % 3;
        StringBuilder localStringBuilder = new StringBuilder();
        for (paramInt = 0; paramInt < i; ) {
            localStringBuilder.append("FAB");
            paramInt++;
        }
        String str;
        if (j == 1) {
            str = "F";
        } else if (j == 2) {
            str = "FA";
        } else {
            str = "";
        }
        localStringBuilder.append(str);
        return localStringBuilder.toString();
    }

    public static String toBase64String(InputStream paramInputStream) throws IOException {
        // With NO_WRAP the result has no line breaks. The stream is read to the
        // end but not closed.
        return new String(Base64.encode(readStreamFully(paramInputStream), Base64.NO_WRAP));
    }

    /**
     * Null or empty input gives "". Longer input keeps its last 20 characters. Shorter input is
     * padded on the right: "ABC" gets padStringStartFab(17), which is five "FAB" plus "FA", giving
     * 20 characters.
     */
    public static String padOrTrim(String paramString) {
        StringBuilder localStringBuilder = new StringBuilder();
        if (TextUtils.isEmpty(paramString)) return "";
        if (paramString.length() >= 20) {
            String str = paramString;
            if (paramString.length() > 20) {
                paramString = paramString.substring(paramString.length() - 20);
                str = paramString;
            }
            return str;
        }
        localStringBuilder.append(paramString).append(padStringStartFab(20 - paramString.length()));
        return localStringBuilder.toString();
    }

    /**
     * Emits two upper-case digits per byte, zero-filled, so {0x0A, (byte) 0xFF} gives "0AFF".
     */
    public static String bytesToHex(byte[] buffer) {
        String hex = "";
        try {
            for (int i = 0; i < buffer.length; i++) {
                String temp = Integer.toHexString(
                        0xFF & buffer[i]);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                hex = hex + temp.toUpperCase();
            }
        } catch (Exception exception) {
            // a null buffer yields what was built so far
        }
        return hex;
    }

    /**
     * Copies in chunks of 100 bytes and stops when read returns 0 or -1. The stream is left open
     * for the caller.
     */
    public static final byte[] readStreamFully(InputStream inputStream) throws IOException {
        ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
        byte[] arrayOfByte = new byte[100];
        while (true) {
            int i = inputStream.read(arrayOfByte, 0, 100);
            if (i <= 0) break;
            localByteArrayOutputStream.write(arrayOfByte, 0, i);
        }
        return localByteArrayOutputStream.toByteArray();
    }

    /**
     * Accepts either case; "1f" gives 0x1F. An odd-length string throws when it reads the missing
     * second digit of the last pair.
     */
    public static byte[] hexToBytes(String paramString) {
        int i = paramString.length();
        byte[] arrayOfByte = new byte[i / 2];
        for (int j = 0; j < i; j += 2) {
            arrayOfByte[(j / 2)] = ((byte) ((Character.digit(paramString.charAt(j), 16) << 4) + Character.digit(paramString.charAt(j + 1), 16)));
        }
        return arrayOfByte;
    }

    /**
     * Only upper-case hex digits are found by indexOf; any other character counts as -1. A
     * trailing odd character is ignored. The bytes are decoded with the platform default charset.
     */
    public static String hexToText(String paramString) {
        String HexAsciiStr = "0123456789ABCDEF";
        char[] HexCharArr = paramString.toCharArray();
        int i = paramString.length() / 2;
        byte[] arrayOfByte = new byte[i];
        for (int j = 0; j < i; j++) {
            int k = j * 2;
            String str2 = HexAsciiStr;
            char[] arrayOfChar = HexCharArr;
            arrayOfByte[j] = (byte) (str2.indexOf(arrayOfChar[k]) * 16 + str2.indexOf(arrayOfChar[(k + 1)]) & 0xFF);
        }
        return new String(arrayOfByte);
    }

    /**
     * Encodes the UTF-8 bytes of text as upper-case hex, so "A" gives "41". For ASCII text,
     * hexToText reverses it.
     */
    public static String textToHex(String text) throws UnsupportedEncodingException {
        String HexAsciiStr = "0123456789ABCDEF";
        char[] HexCharArr = HexAsciiStr.toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = text.getBytes("UTF-8");
        for (int i = 0; i < bs.length; i++) {
            int bit;
            bit = (bs[i] & 0x0f0) >> 4;
            sb.append(HexCharArr[bit]);
            bit = bs[i] & 0x0f;
            sb.append(HexCharArr[bit]);
        }
        return sb.toString();
    }
}
