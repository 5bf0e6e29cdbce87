// Stand-in for the camera library's error listener.
package com.tencent.cloud.huiyansdkface.wecamera.error;

public interface a_2 {
    void a(c_2 error);
}
