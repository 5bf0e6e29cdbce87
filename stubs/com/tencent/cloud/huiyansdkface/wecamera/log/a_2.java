// Stand-in for the camera library's log hook.
package com.tencent.cloud.huiyansdkface.wecamera.log;

public final class a_2 {
    public interface Logger {
        void log(String tag, String msg);
    }

    public static volatile Logger logger;

    private a_2() {}

    public static void a(Logger newLogger) {
        logger = newLogger;
    }
}
