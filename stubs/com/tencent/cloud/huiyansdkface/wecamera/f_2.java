// Stand-in for the camera library's operation callbacks.
package com.tencent.cloud.huiyansdkface.wecamera;

public final class f_2 {
    private f_2() {}

    /** Told when a camera operation (a switch) finished. */
    public interface c_2 {
        void onFinish();
    }
}
