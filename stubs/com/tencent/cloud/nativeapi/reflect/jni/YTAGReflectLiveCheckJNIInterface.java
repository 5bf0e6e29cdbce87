// Stand-in for the reflect check's native side: its log hook.
package com.tencent.cloud.nativeapi.reflect.jni;

public final class YTAGReflectLiveCheckJNIInterface {
    public interface IYtLoggerListener {
        void log(String tag, String msg);
    }

    public static volatile IYtLoggerListener logger;

    private YTAGReflectLiveCheckJNIInterface() {}

    public static void setLoggerListener(IYtLoggerListener listener) {
        logger = listener;
    }
}
