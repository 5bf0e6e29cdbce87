// Stand-in for the face SDK's outlined string-building helpers.
package com.tencent.cloud.huiyansdkface.facelight.config.cdn;

public final class f_2 {
    private f_2() {}

    /** Appends a and b to sb and returns the whole text. */
    public static String m(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
