// Stand-in for the camera library's camera facing.
package com.tencent.cloud.huiyansdkface.wecamera.config.feature;

public enum a_2 {
    FRONT, BACK
}
