// Stand-in for the camera library's camera device.
package com.tencent.cloud.huiyansdkface.wecamera.hardware;

public abstract class d_2 {
}
