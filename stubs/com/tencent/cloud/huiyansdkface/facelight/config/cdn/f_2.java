// Stand-in for the face SDK's outlined string-building helpers.
package com.tencent.cloud.huiyansdkface.facelight.config.cdn;

public final class f_2 {
    private f_2() {}

    /** Appends a and b to sb and returns the whole text. */
    public static String m(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }

    /** text followed by value. */
    public static String f(int value, String text) {
        return text + value;
    }

    /** A builder holding a, b and c. */
    public static StringBuilder r(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** A builder holding a, value and b. */
    public static StringBuilder o(int value, String a, String b) {
        return new StringBuilder(a).append(value).append(b);
    }

    /** A builder holding a, b, c, d and e. */
    public static StringBuilder q(String a, int b, String c, int d, String e) {
        return new StringBuilder(a).append(b).append(c).append(d).append(e);
    }
}
