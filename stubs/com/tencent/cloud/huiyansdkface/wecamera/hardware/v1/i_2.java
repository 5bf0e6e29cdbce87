// Stand-in for the camera library's hook on the camera parameters before the preview.
package com.tencent.cloud.huiyansdkface.wecamera.hardware.v1;

import android.hardware.Camera;

public interface i_2 {
    void a(Camera.Parameters parameters, a_2 device);
}
