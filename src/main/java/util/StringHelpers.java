package util;

/**
 * Small string helpers the NFC SDK's request code calls.
 */
public final class StringHelpers {
    private StringHelpers() {
    }

    /**
     * s without its last fromEnd and first fromStart characters: trimEnds(1, 0, "ab/") is "ab".
     */
    public static String trimEnds(int fromEnd, int fromStart, String s) {
        return s.substring(fromStart, s.length() - fromEnd);
    }

    /**
     * A builder that starts with prefix. The second argument is what the message is about; the
     * caller appends its text itself.
     */
    public static StringBuilder newBuilder(String prefix, Object subject) {
        return new StringBuilder(prefix);
    }
}
