// Stand-in for the camera library's lifecycle listener: opened, preview started, closed.
package com.tencent.cloud.huiyansdkface.wecamera;

public abstract class a_2 {
    /** The camera closed. */
    public void a() {
    }

    /** The preview started. */
    public void b(com.tencent.cloud.huiyansdkface.wecamera.hardware.a_2 device) {
    }

    /** The camera opened with this configuration. */
    public void a(com.tencent.cloud.huiyansdkface.wecamera.hardware.a_2 device,
            com.tencent.cloud.huiyansdkface.wecamera.hardware.d_2 cameraDevice,
            com.tencent.cloud.huiyansdkface.wecamera.config.a_2 config) {
    }
}
