// Stand-in for the camera library's preview frame callback.
package com.tencent.cloud.huiyansdkface.wecamera.preview;

public interface d_2 {
    void a(a_2 frame);
}
