// Stand-in for the face SDK's stack trace printer.
package com.tencent.cloud.huiyansdkface.facelight.tools;

import android.util.Log;

public final class j_2 {
    private j_2() {}

    public static String a(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
