// Stand-in for the camera library's error hook: where its errors are reported.
package com.tencent.cloud.huiyansdkface.wecamera.error;

public final class b_2 {
    private static volatile a_2 listener;

    private b_2() {}

    public static void a(a_2 errorListener) {
        listener = errorListener;
    }

    public static void report(c_2 error) {
        a_2 l = listener;
        if (l != null) {
            l.a(error);
        }
    }
}
