// Stand-in for the camera library's preview parameters: facing, camera and screen orientation,
// preview rotation.
package com.tencent.cloud.huiyansdkface.wecamera.preview;

import com.tencent.cloud.huiyansdkface.wecamera.config.feature.a_2;

public class b_2 {
    private final a_2 facing;
    private final int cameraOrientation;
    private final int screenOrientation;
    private final int rotation;

    public b_2(a_2 facing, int cameraOrientation, int screenOrientation, int rotation) {
        this.facing = facing;
        this.cameraOrientation = cameraOrientation;
        this.screenOrientation = screenOrientation;
        this.rotation = rotation;
    }

    public a_2 a() { return facing; }

    public int b() { return cameraOrientation; }

    public int f() { return screenOrientation; }

    public int c() { return rotation; }
}
