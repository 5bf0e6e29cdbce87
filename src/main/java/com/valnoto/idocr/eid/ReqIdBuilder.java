package com.valnoto.idocr.eid;

/**
 * Builds the hex text of card commands and requests.
 */
public class ReqIdBuilder {
    /**
     * Appends the expected length Le as lower-case hex (one digit below 16) and returns the APDU.
     */
    public static String buildApdu(int le, StringBuilder head) {
        return head.append(Integer.toHexString(le)).toString();
    }

    public static String buildCommand(String head, String middle, String tail) {
        return head + middle + tail;
    }

    public static StringBuilder joinWith(String first, String second) {
        return new StringBuilder(first).append(second);
    }
}
