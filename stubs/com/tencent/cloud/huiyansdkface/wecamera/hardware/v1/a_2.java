// Stand-in for the camera library's android.hardware.Camera device: b() the camera, e() its id.
package com.tencent.cloud.huiyansdkface.wecamera.hardware.v1;

import android.hardware.Camera;

import com.tencent.cloud.huiyansdkface.wecamera.hardware.d_2;

public class a_2 extends d_2 {
    private final Camera camera;
    private final int id;

    public a_2(Camera camera, int id) {
        this.camera = camera;
        this.id = id;
    }

    public Camera b() { return camera; }

    public int e() { return id; }
}
